package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption: kept only (the stand-in reports on start and request). */
public class LocationClientOption {
	boolean openGps;
	String coorType, addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/**
	 * Never read here; the real client locates again every scanSpan ms when that is 1000 or more.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
