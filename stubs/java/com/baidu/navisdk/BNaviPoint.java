package com.baidu.navisdk;

/** Stand-in for the Baidu navigation SDK's BNaviPoint: a named route point (longitude first). */
public class BNaviPoint {
	public enum CoordinateType {
		BD09_MC
	}

	private final double longitude, latitude;
	private final String name;
	private final CoordinateType type;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.type = type;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
