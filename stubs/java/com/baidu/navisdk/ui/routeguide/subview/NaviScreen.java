/*
 * Shows the route's points as markers joined by straight lines on a plain map, with a text list of
 * the points and two buttons that pick a via point or the end point. In this stub no route is
 * planned along roads, and no turn-by-turn guidance, voice prompts or position tracking run. The
 * SDK's route guide screen, by contrast, drives live navigation along the planned route.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.RoutePlanNode;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK's route guide screen (what BNavigatorActivity shows): the
 * route's points (start, vias, end, from BaiduNaviManager's Bundle) on a plain map and in a list,
 * and two buttons that pick a via point or the end point on the map with u_2. Single taps on the
 * map go to BNMapController's observers; back hides the picker.
 */
public class NaviScreen {
	private final Activity activity;
	private final View view;
	private final MapView mapView;
	private final ViewGroup container;
	private final TextView pointsText;
	private u_2 picker;
	private float downX, downY;

	public NaviScreen(Activity activity, Bundle params) {
		this.activity = activity;
		view = JarUtils.inflate(activity, R.layout.nsdk_layout_navigator, null);
		mapView = (MapView) view.findViewById(R.id.nsdk_navi_map);
		container = (ViewGroup) view.findViewById(R.id.nsdk_navi_container);
		pointsText = (TextView) view.findViewById(R.id.nsdk_navi_points);
		view.findViewById(R.id.nsdk_btn_pick_via).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(1);
			}
		});
		view.findViewById(R.id.nsdk_btn_pick_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(2);
			}
		});
		final float slop = 8 * activity.getResources().getDisplayMetrics().density;
		mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
					downX = e.getX();
					downY = e.getY();
				} else if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(e.getX() - downX, e.getY() - downY) <= slop) {
					BNMapController.getInstance().notifyObservers(BNMapObserver.EVENT_SINGLE_TAP, e);
				}
				return false;
			}
		});

		List<RoutePlanNode> nodes = new ArrayList<RoutePlanNode>();
		double[] lon = params == null ? null : params.getDoubleArray(BaiduNaviManager.KEY_LONGITUDES);
		double[] lat = params == null ? null : params.getDoubleArray(BaiduNaviManager.KEY_LATITUDES);
		String[] names = params == null ? null : params.getStringArray(BaiduNaviManager.KEY_NAMES);
		LatLngBounds.Builder span = new LatLngBounds.Builder();
		for (int i = 0; lon != null && lat != null && names != null && i < lon.length; i++) {
			nodes.add(new RoutePlanNode(new GeoPoint(lon[i], lat[i]), names[i]));
			span.include(new LatLng(lat[i], lon[i]));
		}
		model().setRouteNodes(nodes);
		RGCacheStatus.sPickPointType = 0;
		BNMapController.getInstance().setMapController(new MapController(mapView));
		c.a().a(new Runnable() {
			@Override
			public void run() {
				showRoute();
			}
		});
		showRoute();
		LatLngBounds bounds = span.build();
		if (bounds != null) {
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	public View getView() {
		return view;
	}

	private static RoutePlanModel model() {
		return (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
	}

	/** Opens the picker for a via point (1) or the end point (2). */
	private void pick(int type) {
		RGCacheStatus.sPickPointType = type;
		if (picker == null) {
			picker = new u_2(activity, container, null);
			picker.a(true);
		}
		((TextView) container.findViewById(R.id.pickpoint_title_tv))
				.setText(type == 1 ? R.string.nsdk_string_rg_pick_via_point : R.string.nsdk_string_rg_pick_end_point);
		picker.d();
	}

	private void showRoute() {
		BaiduMap map = mapView.getMap();
		map.clear();
		List<RoutePlanNode> nodes = model().getRouteNodes();
		List<LatLng> line = new ArrayList<LatLng>();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < nodes.size(); i++) {
			GeoPoint g = nodes.get(i).getGeoPoint();
			LatLng p = new LatLng(g.getLatitude(), g.getLongitude());
			line.add(p);
			map.addOverlay(new MarkerOptions().position(p).zIndex(i));
			String label = i == 0 ? "起点" : i == nodes.size() - 1 ? "终点" : "途经点" + i;
			text.append(i == 0 ? "" : "\n").append(label).append("：").append(nodes.get(i).getName());
		}
		map.addOverlay(new PolylineOptions().points(line));
		pointsText.setText(text);
	}

	public void onResume() {
		mapView.onResume();
	}

	public void onPause() {
		mapView.onPause();
	}

	public void onDestroy() {
		if (picker != null) {
			picker.c();
		}
		c.a().a(null);
		BNMapController.getInstance().setMapController(null);
		mapView.onDestroy();
	}

	/** Hides the picker when it is shown (true), else leaves back to the caller (false). */
	public boolean onBackPressed() {
		if (picker != null && a.b().c() == 4) {
			picker.f();
			picker.e();
			return true;
		}
		return false;
	}
}
