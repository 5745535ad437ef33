package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Baidu map SDK's MapView: a ViewGroup (usable from XML) whose child 0 is the
 * plain map surface drawn by its BaiduMap and child 1 a small logo; other children sit at the
 * bottom left.
 */
public class MapView extends ViewGroup {
	private final BaiduMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new BaiduMap(context);
		addView(map.surface);
		TextView logo = new TextView(context);
		logo.setText("地图");
		logo.setTextSize(10);
		logo.setTextColor(0xFF888888);
		addView(logo);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	/**
	 * Empty, as is onPause: the real MapView resumes and pauses its map drawing here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		// Only the overlays go; the real MapView frees the whole map here.
		map.clear();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec), h = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == map.surface) {
				c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			} else {
				c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == map.surface) {
				c.layout(0, 0, w, h);
			} else {
				c.layout(pad, h - pad - c.getMeasuredHeight(), pad + c.getMeasuredWidth(), h - pad);
			}
		}
	}
}
