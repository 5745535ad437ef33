package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCoder, over the stand-in gazetteer: reverse geocoding
 * gives the nearest place's address (none beyond 50 km), forward geocoding the place an address
 * names. Results reach the listener on the main thread.
 */
public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		r.location = option.location;
		Gazetteer.Place p = option.location == null ? null : Gazetteer.nearest(option.location);
		if (p == null) {
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			ReverseGeoCodeResult.AddressComponent ac = new ReverseGeoCodeResult.AddressComponent();
			ac.province = p.province;
			ac.city = p.city;
			ac.district = p.district;
			ac.street = p.street;
			ac.streetNumber = p.number;
			r.addressDetail = ac;
			r.address = p.province + p.city + p.address();
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(r);
				}
			}
		});
		return true;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult r = new GeoCodeResult();
		Gazetteer.Place p = Gazetteer.find(option.city, option.address);
		if (p == null) {
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			r.location = p.location;
			r.address = option.address;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
