package com.baidu.navi.location;

/** Stand-in for the Baidu navigation SDK's location listener (same members as com.baidu.location's). */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
