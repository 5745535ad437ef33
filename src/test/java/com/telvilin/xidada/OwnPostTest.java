/*
 * Covers the user's own post: the list of their posts opens a record detail, and that detail's map
 * button starts a route screen that draws the driving route. myPost publishes a driver post with
 * one waypoint and returns what post returns, which serves as the detail's id. routeOf waits for
 * the detail to load before it presses the map button, because the button starts nothing until
 * then. assertCentre checks that the route map sits at the middle of the bounding box of the given
 * points. The second test covers an end name that matches two places, a name that matches none,
 * and a detail reply that is not JSON.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.PublishTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvilin.xidada.service.ServerIP;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * One's own post: "my posts" (HadRouteActivity) → RecordDetailsActivity → RoutePlanActivity,
 * which draws the driving route by the post's place names, retrying an ambiguous name once.
 */
public class OwnPostTest extends AppTest {
	/**
	 * Type 1 with a price and free seats makes a driver post; midway packs a name, a longitude and
	 * a latitude as one comma list, URL-encoded by enc.
	 */
	static String myPost(String userId, String endName) throws Exception {
		return post(userId, 1, HOME, "苏州市吴中区星明街", ZHUOZHENG, endName, "&midway=" + enc("苏州市姑苏区观前街1号,120.624,31.311")
				+ "&price=30&freeseat=3&duration=2&drivedate=2026-9-1&starttime=08:00&desc=" + enc("准时"));
	}

	/** The post's detail, its map button, and the route screen once the search has answered. */
	static RoutePlanActivity routeOf(RecordDetailsActivity r) {
		// The price text fills only when the detail reply arrives, which is the signal that the
		// map button will work.
		waitFor(() -> text(r, R.id.price).length() > 0);
		press(r, R.id.checkmap);
		return open(RoutePlanActivity.class, nextStarted());
	}

	/**
	 * The expected centre is the middle of the bounding box, not the mean of the points: for
	 * latitudes 31.30, 31.30 and 31.32 the box gives 31.31, where the mean would give about
	 * 31.3067.
	 */
	static void assertCentre(RoutePlanActivity plan, LatLng... span) {
		// The bounds start at the opposite extremes so that the first point sets all four; with no
		// points both midpoints come out as 0.
		double n = -90, s = 90, e = -180, w = 180;
		for (LatLng p : span) {
			n = Math.max(n, p.latitude);
			s = Math.min(s, p.latitude);
			e = Math.max(e, p.longitude);
			w = Math.min(w, p.longitude);
		}
		LatLng c = ((MapView) plan.findViewById(R.id.map)).getMap().getMapStatus().target;
		// The tolerance is 1e-9, so the map must be set to exactly this centre, not merely near
		// it.
		assertEquals((n + s) / 2, c.latitude, 1e-9);
		assertEquals((e + w) / 2, c.longitude, 1e-9);
	}

	@Test
	public void routeOfMyPost() throws Exception {
		locateAt(HOME);
		// The post belongs to this user's id, so it appears under their posts.
		String me = login("13800024001", "小周").getUserId();
		myPost(me, "苏州市姑苏区东北街178号");
		ChartMainActivity main = home();
		press(main, R.id.tab_me);
		press(main, R.id.note);
		HadRouteActivity mine = open(HadRouteActivity.class, nextStarted());
		ListView list = mine.findViewById(R.id.mListView);
		// Exactly one row, because the new user has only this post.
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		RecordDetailsActivity r = open(RecordDetailsActivity.class, nextStarted());
		waitFor(() -> text(r, R.id.price).length() > 0);
		shows(r, R.id.price, "30元/人", R.id.kongwei, "3个", R.id.pcmode, "一次性", R.id.satrttime, "08:00", R.id.remark,
				"备        注准时", R.id.creattime, myPosts(me, 1).getJSONObject(0).getString("createtime"));
		// Three route rows: the start, the waypoint and the end.
		assertEquals(3, ((ListView) r.findViewById(R.id.mListView)).getAdapter().getCount());

		// the route through the waypoint, the map fitted to it
		RoutePlanActivity plan = routeOf(r);
		assertNotNull(plan.routeOverlay);
		// The waypoint is part of the fitted bounds, not only the start and end.
		assertCentre(plan, HOME, GUANQIAN, ZHUOZHENG);
	}

	@Test
	public void ambiguousNamesRetriedOnce() throws Exception {
		JSONObject me = signUp("13800024002", "小吴");
		// Sets the city that the place search is scoped to, through the app's parameter store.
		CarpoolApplication.getInstance().setParem("locCity", "苏州市");
		// "东北街" is two places: the search's first suggestion is taken, with the waypoint
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RecordDetailsActivity.class);
		RoutePlanActivity plan = routeOf(open(RecordDetailsActivity.class,
				new Intent(open).putExtra("id", myPost(me.getString("userid"), "苏州市东北街"))));
		assertCentre(plan, HOME, GUANQIAN, ZHUOZHENG);

		// a name nothing is like fails again: a toast and no route
		plan = routeOf(open(RecordDetailsActivity.class,
				new Intent(open).putExtra("id", myPost(me.getString("userid"), "苏州市外滩"))));
		assertEquals("由于百度数据原因，路线规划不成功", toast());
		assertNull(plan.routeOverlay);

		// a reply that is no JSON: the network message, and the map button waits for the detail
		String url = ServerIP.CARPOOLDETAIL;
		// The detail URL is pointed at another endpoint so the reply cannot be parsed; the finally
		// block restores the static field so later tests reach the real detail.
		ServerIP.CARPOOLDETAIL = ServerIP.ABOUT;
		try {
			RecordDetailsActivity bad = open(RecordDetailsActivity.class, new Intent(open).putExtra("id", "1"));
			waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
			press(bad, R.id.checkmap);
			// No intent was started: with no detail loaded, the map button does nothing.
			assertNull(nextStarted());
		} finally {
			ServerIP.CARPOOLDETAIL = url;
		}
	}
}
