package com.baidu.navi.location;

/** Stand-in for the Baidu navigation SDK's BDLocation: the same as com.baidu.location's. */
public class BDLocation extends com.baidu.location.BDLocation {
	BDLocation(com.baidu.location.BDLocation l) {
		super(l);
	}
}
