package com.baidu.navi.location;

import android.content.Context;

/** Stand-in for the Baidu navigation SDK's LocationClient: com.baidu.location's LocationClient, reporting this package's BDLocation. */
public class LocationClient {
	private final com.baidu.location.LocationClient client;

	public LocationClient(Context context) {
		client = new com.baidu.location.LocationClient(context);
	}

	public void registerLocationListener(final BDLocationListener listener) {
		client.registerLocationListener(new com.baidu.location.BDLocationListener() {
			@Override
			public void onReceiveLocation(com.baidu.location.BDLocation location) {
				listener.onReceiveLocation(new BDLocation(location));
			}

			@Override
			public void onReceivePoi(com.baidu.location.BDLocation location) {
				listener.onReceivePoi(new BDLocation(location));
			}
		});
	}

	public void setLocOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}

	public void requestLocation() {
		client.requestLocation();
	}
}
