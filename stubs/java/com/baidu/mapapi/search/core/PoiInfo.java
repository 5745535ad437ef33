package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu search SDK's PoiInfo: a found place. address is district + street + number. */
public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public String province;
	public LatLng location;
}
