package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: on start() and requestLocation() it reads
 * Android's last known location (GPS, else network) and reports it, with the address parts of the
 * stand-in gazetteer, to the registered listeners on the main thread. Nothing is reported when no
 * location is known or after stop().
 */
public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started) {
			report();
		}
	}

	private void report() {
		main.post(new Runnable() {
			@Override
			public void run() {
				Location l = started ? lastKnown() : null;
				// The listeners hear nothing here, whereas the real LocationClient still calls
				// onReceiveLocation, with an error code as the location type.
				if (l == null) {
					return;
				}
				// Android's coordinates pass on as they are: coorType is ignored, where the real
				// client converts to it, such as bd09ll.
				BDLocation b = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(b);
				}
			}
		});
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			// no permission or no such provider: no location known
			return null;
		}
	}
}
