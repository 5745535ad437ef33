package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's overlay helper DrivingRouteOverlay: a driving route's line with start and terminal markers. */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	/** the start marker's icon; null draws a dot */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** the terminal marker's icon; null draws a dot */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		List<LatLng> points = getSpanPoints();
		if (points.isEmpty()) {
			return options;
		}
		options.add(new PolylineOptions().points(points));
		options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10));
		options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()).zIndex(10));
		return options;
	}

	@Override
	protected List<LatLng> getSpanPoints() {
		return route == null ? new ArrayList<LatLng>() : route.getWayPoints();
	}

	/** The route's markers carry nothing to show. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
