/*
 * Holds a region id and name for a province or city entry, read-only through getters.
 */
package com.telvilin.xidada.bean;

/** 省市 */
public class ProvinceCityBean {
	private String regionid;
	private String name;

	public String getRegionid() { return regionid; }
	public String getName() { return name; }
}
