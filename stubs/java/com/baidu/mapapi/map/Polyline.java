package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK's Polyline: a line through points. */
public final class Polyline extends Overlay {
	private final List<LatLng> points;
	Polyline(List<LatLng> points, int zIndex) {
		super(zIndex);
		this.points = points;
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xAA3385FF);
		paint.setStrokeWidth(5 * map.density());
		for (int i = 1; i < points.size(); i++) {
			Point a = map.toScreen(points.get(i - 1)), b = map.toScreen(points.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
