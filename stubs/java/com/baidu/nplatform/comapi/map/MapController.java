package com.baidu.nplatform.comapi.map;

import android.graphics.Point;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu navigation SDK's map controller: converts between the navigator map's surface pixels and GeoPoints. */
public class MapController {
	private final MapView mapView;

	public MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		LatLng p = mapView.getMap().getProjection().fromScreenLocation(new Point(x, y));
		return new GeoPoint(p.longitude, p.latitude);
	}

	public Point getScreenPosByGeoPos(GeoPoint geo) {
		return mapView.getMap().getProjection().toScreenLocation(new LatLng(geo.getLatitude(), geo.getLongitude()));
	}
}
