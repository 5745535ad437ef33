package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu search SDK's DrivingRouteLine: the route as the line through start, pass-by points and end. */
public class DrivingRouteLine {
	private final List<LatLng> wayPoints;

	DrivingRouteLine(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}

	/** start first, end last */
	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
