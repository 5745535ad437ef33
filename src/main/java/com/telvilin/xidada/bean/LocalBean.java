/*
 * Holds one place as four strings. Unlike the other beans it has setters, so code can build a
 * point itself, for example a waypoint for CarpoolBean.midway.
 */
package com.telvilin.xidada.bean;

/** 地点：地址、经度mapx、纬度mapy、城市 */
public class LocalBean {
	private String location;
	private String mapx;
	private String mapy;
	private String city;

	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getMapx() { return mapx; }
	public void setMapx(String mapx) { this.mapx = mapx; }
	public String getMapy() { return mapy; }
	public void setMapy(String mapy) { this.mapy = mapy; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
}
