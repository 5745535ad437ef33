package com.baidu.navisdk.model;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu navigation SDK's route plan node: a named point, and where it was picked from. */
public class RoutePlanNode {
	private final GeoPoint geoPoint;
	private final String name;
	private int from;

	public RoutePlanNode(GeoPoint geoPoint, String name) {
		this.geoPoint = geoPoint;
		this.name = name;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public String getName() {
		return name;
	}

	public void setFrom(int from) {
		this.from = from;
	}
}
