package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu navigation SDK's BNMapController: the navigator's map (set by the navigator screen) and its observers. */
public class BNMapController {
	private static final BNMapController instance = new BNMapController();
	private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();
	private MapController mapController;

	public static BNMapController getInstance() {
		return instance;
	}

	public MapController getMapController() {
		return mapController;
	}

	public void setMapController(MapController mapController) {
		this.mapController = mapController;
	}

	public void addObserver(BNMapObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(int event, Object arg) {
		for (BNMapObserver o : new ArrayList<BNMapObserver>(observers)) {
			o.update(this, event, arg);
		}
	}

	/** null when no navigator map is shown */
	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return mapController == null ? null : mapController.getGeoPosByScreenPos(x, y);
	}
}
