package com.baidu.nplatform.comapi.basestruct;

/** Stand-in for the Baidu navigation SDK's GeoPoint: a longitude/latitude pair in degrees. */
public class GeoPoint {
	private final double longitude, latitude;

	public GeoPoint(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
