/*
 * Two stacked buttons, + above -, created in code. Each click reads the map's current zoom and
 * sets it one level higher or lower. Clicks do nothing until setMapView is called.
 */
package com.telvilin.xidada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * 地图缩放按钮：上"+"放大，下"-"缩小，每次一级。
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {

	private Button zoomIn, zoomOut;
	private MapView mapView;

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		zoomIn = button(context, "+");
		zoomOut = button(context, "-");
	}

	private Button button(Context context, String text) {
		Button b = new Button(context);
		b.setText(text);
		b.setTextSize(20);
		b.setOnClickListener(this);
		addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return b;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		if (mapView == null) {
			return;
		}
		BaiduMap map = mapView.getMap();
		// The change is relative to the current level: for example, 12 becomes 13 for + and 11 for
		// -.
		float zoom = map.getMapStatus().zoom + (v == zoomIn ? 1 : -1);
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}
}
