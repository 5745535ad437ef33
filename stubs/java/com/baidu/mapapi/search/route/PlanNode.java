package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu search SDK's PlanNode: a route point given by place name in a city, or by location. */
public class PlanNode {
	final String city, name;
	final LatLng location;

	private PlanNode(String city, String name, LatLng location) {
		this.city = city;
		this.name = name;
		this.location = location;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
		return new PlanNode(city, placeName, null);
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(null, null, location);
	}
}
