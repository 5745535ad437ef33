/*
 * Address fields are filled whenever a gazetteer place lies within 50 km, whatever the option; the
 * SDK fills them only when the option asks for addresses.
 */
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Gazetteer;

/** Stand-in for the Baidu location SDK's BDLocation: a position with the address parts of the nearest gazetteer place (null when none is near). */
public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private String province, city, district, street, streetNumber, addrStr;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		Gazetteer.Place p = Gazetteer.nearest(new LatLng(latitude, longitude));
		if (p != null) {
			province = p.province;
			city = p.city;
			district = p.district;
			street = p.street;
			streetNumber = p.number;
			addrStr = p.province + p.city + p.address();
		}
	}

	protected BDLocation(BDLocation l) {
		latitude = l.latitude;
		longitude = l.longitude;
		radius = l.radius;
		province = l.province;
		city = l.city;
		district = l.district;
		street = l.street;
		streetNumber = l.streetNumber;
		addrStr = l.addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
