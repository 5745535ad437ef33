package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager: the engine needs no set-up, and
 * launching hands the route's points (start, vias, end) to the listener in a Bundle for the
 * navigator screen (ui.routeguide.subview.NaviScreen).
 */
public class BaiduNaviManager {
	/** Bundle keys: the points' longitudes and latitudes (double[]) and names (String[]), in route order. */
	public static final String KEY_LONGITUDES = "navi_longitudes", KEY_LATITUDES = "navi_latitudes", KEY_NAMES = "navi_names";

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		// Both callbacks run at once on the calling thread, engineInitFail is never called, and
		// activity, sdcardDir and authListener are ignored, while the SDK loads its engine before
		// it reports.
		if (listener != null) {
			listener.engineInitStart();
			listener.engineInitSuccess();
		}
	}

	/** calcMode, realNavi and strategy do not matter to the stand-in navigator. */
	public void launchNavigator(Activity activity, List<BNaviPoint> points, int calcMode, boolean realNavi, int strategy,
			OnStartNavigationListener listener) {
		double[] lon = new double[points.size()], lat = new double[points.size()];
		String[] names = new String[points.size()];
		for (int i = 0; i < points.size(); i++) {
			lon[i] = points.get(i).getLongitude();
			lat[i] = points.get(i).getLatitude();
			names[i] = points.get(i).getName();
		}
		Bundle b = new Bundle();
		b.putDoubleArray(KEY_LONGITUDES, lon);
		b.putDoubleArray(KEY_LATITUDES, lat);
		b.putStringArray(KEY_NAMES, names);
		listener.onJumpToNavigator(b);
	}
}
