package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;

/** Stand-in for the Baidu navigation SDK's route guide controller: leaves pick mode and has the navigator screen show the route again. */
public class c {
	private static final c instance = new c();
	private Runnable routeView;

	public static c a() {
		return instance;
	}

	/** the navigator screen's redraw of the route (null when none is shown) */
	public void a(Runnable routeView) {
		this.routeView = routeView;
	}

	/** leaves pick mode */
	public void l() {
		RGCacheStatus.sPickPointType = 0;
	}

	/** shows the route's current points */
	public void m() {
		if (routeView != null) {
			routeView.run();
		}
	}
}
