package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Projection: the stand-in map's linear mapping between its surface's pixels and LatLng. */
public final class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	/**
	 * The mapping is linear about the centre, so far from it points drift from where the real
	 * map's Mercator projection puts them.
	 */
	public LatLng fromScreenLocation(Point p) {
		return map.fromScreen(p.x, p.y);
	}

	public Point toScreenLocation(LatLng latLng) {
		return map.toScreen(latLng);
	}
}
