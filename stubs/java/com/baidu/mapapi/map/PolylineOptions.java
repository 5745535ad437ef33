package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's PolylineOptions. */
public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions points(List<LatLng> points) {
		// Any count is taken, and under two points nothing is drawn, whereas the real
		// PolylineOptions throws for fewer than two.
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	Overlay build() {
		return new Polyline(points, -1);
	}
}
