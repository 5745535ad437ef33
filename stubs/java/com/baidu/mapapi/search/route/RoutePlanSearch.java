package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch: resolves each node of a driving search over
 * the stand-in gazetteer. A name not found gives AMBIGUOUS_ROURE_ADDR with the near-matching places
 * for start and end; else NO_ERROR with one route line through start, pass-by points and end.
 * The result reaches the listener on the main thread.
 */
public class RoutePlanSearch {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult r = new DrivingRouteResult();
		List<PlanNode> nodes = new ArrayList<PlanNode>();
		nodes.add(option.from);
		nodes.addAll(option.passBy);
		nodes.add(option.to);
		List<LatLng> line = new ArrayList<LatLng>();
		SuggestAddrInfo suggest = new SuggestAddrInfo();
		boolean ambiguous = false;
		for (int i = 0; i < nodes.size(); i++) {
			PlanNode n = nodes.get(i);
			LatLng at = n == null ? null : n.location;
			if (at == null && n != null) {
				Gazetteer.Place p = Gazetteer.find(n.city, n.name);
				at = p == null ? null : p.location;
			}
			if (at == null) {
				ambiguous = true;
				List<PoiInfo> near = new ArrayList<PoiInfo>();
				if (n != null) {
					for (Gazetteer.Place p : Gazetteer.suggest(n.city, n.name)) {
						near.add(p.toPoiInfo());
					}
				}
				if (i == 0) {
					suggest.startNode = near;
				} else if (i == nodes.size() - 1) {
					suggest.endNode = near;
				}
			}
			line.add(at);
		}
		if (ambiguous) {
			r.error = SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
			r.suggestAddrInfo = suggest;
		} else {
			// The line joins the resolved points straight and carries no roads, distance, duration
			// or steps, unlike the SDK, whose driving routes follow the roads.
			r.routeLines.add(new DrivingRouteLine(line));
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetDrivingRouteResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
