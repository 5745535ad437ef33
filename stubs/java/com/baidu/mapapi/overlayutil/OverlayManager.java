package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/** Stand-in for the Baidu map SDK's overlay helper OverlayManager: adds a group of overlays to a map and fits the map to them. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** the overlays to add */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** the points to fit in zoomToSpan */
	protected abstract List<LatLng> getSpanPoints();

	/**
	 * Overlays added by an earlier call stay on the map, so a second call draws them twice; the
	 * SDK's overlay helper removes its earlier overlays first.
	 */
	public final void addToMap() {
		for (OverlayOptions o : getOverlayOptions()) {
			mBaiduMap.addOverlay(o);
		}
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (LatLng p : getSpanPoints()) {
			b.include(p);
		}
		LatLngBounds bounds = b.build();
		if (bounds != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}
}
