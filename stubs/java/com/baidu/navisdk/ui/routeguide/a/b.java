package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Gazetteer;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.RoutePlanNode;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu navigation SDK's route guide model: a picked point becomes a via point or the end of the route, named after the nearest gazetteer place. */
public class b {
	private static final b instance = new b();

	public static b a() {
		return instance;
	}

	/** adds a via point before the end */
	public void a(GeoPoint geo) {
		model().addViaNode(new RoutePlanNode(geo, name(geo)));
		c.a().m();
	}

	/** sets the end point */
	public void b(GeoPoint geo) {
		model().setEndNode(new RoutePlanNode(geo, name(geo)));
		c.a().m();
	}

	private static RoutePlanModel model() {
		return (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
	}

	private static String name(GeoPoint geo) {
		Gazetteer.Place p = Gazetteer.nearest(new LatLng(geo.getLatitude(), geo.getLongitude()));
		return p != null ? p.address() + "附近" : geo.getLatitude() + "," + geo.getLongitude();
	}
}
