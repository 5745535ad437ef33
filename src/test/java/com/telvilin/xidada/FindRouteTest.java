/*
 * Tests the route search reached from the home map: choosing a start and an end, the work and home
 * shortcuts, the result screen, and saving a picked home address to the server. findRoute opens
 * the search screen through the home map's search button. centre drags LocalActivity's map until a
 * chosen point sits under its centre. Posts are created with HomeMapTest.post, and result lists
 * are compared by carpooling ids through HomeMapTest.ids rather than by position.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.HomeMapTest.drag;
import static com.telvilin.xidada.HomeMapTest.ids;
import static com.telvilin.xidada.HomeMapTest.post;
import static com.telvilin.xidada.HomeMapTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvilin.xidada.adapter.SFCartListAdapter;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding routes from the home map's search button, with the work and home shortcuts. */
public class FindRouteTest extends AppTest {
	/**
	 * The test's driver posts start within a few thousandths of a degree of this point, and the
	 * work place is set exactly here, so a search starting from work matches them.
	 */
	static final double KS_LAT = 31.39, KS_LNG = 120.95; // 昆山火车站

	/** Opens FindRouteActivity from the home map's search button, the fix at the point. */
	static FindRouteActivity findRoute(double lat, double lng) {
		// home sets the device fix and waits until the app has stored it, so the search screen's
		// start is filled from that fix.
		ChartMainActivity home = HomeMapTest.home(lat, lng);
		press(home, R.id.search);
		Intent i = nextStarted();
		assertEquals(1, i.getIntExtra("type", 0));
		return Robolectric.buildActivity(FindRouteActivity.class, i).setup().get();
	}

	/** Drags the picker's map until the point is under its centre, waiting for the address shown. */
	static void centre(LocalActivity local, double lat, double lng, String shown) {
		MapView map = (MapView) local.findViewById(R.id.bmapView);
		View surface = map.getChildAt(0);
		// The point's screen position under the current projection; dragging from there to the
		// surface's centre moves the map so that the point ends up in the centre.
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		drag(surface, p.x, p.y, surface.getWidth() / 2, surface.getHeight() / 2);
		// The address text changes asynchronously after the drag, so the wait is on the shown text
		// rather than on the drag itself.
		waitFor(() -> shown.equals(text(local, R.id.showAddr)));
	}

	@Test
	public void workToHereFindsMatchingRoutesAndHomeIsSaved() throws Exception {
		// k1 and k2 start near the work point and end near the current fix, while back runs the
		// other way. A search from work towards the fix must therefore list k1 and k2 but not
		// back.
		JSONObject poster = signUp("13800010011", "王师傅");
		String k1 = post(poster, 1, "昆山市前进中路", KS_LAT + 0.0005, KS_LNG + 0.001, "苏州中心", 31.32, 120.68);
		String k2 = post(poster, 1, "昆山市花桥", KS_LAT - 0.0005, KS_LNG - 0.0015, "金鸡湖", 31.3165, 120.67);
		String back = post(poster, 1, "苏州中心", 31.32, 120.68, "昆山火车站", KS_LAT, KS_LNG);
		JSONObject me = signUp("13800010012", "小赵");
		// Sets the user's work place on the server before logging in, so the work shortcut is
		// already known; the non-ASCII fields are URL-encoded so they reach the server intact.
		api("User/editworkplace?userid=" + me.getString("userid") + "&mapx=" + KS_LNG + "&mapy=" + KS_LAT + "&province="
				+ URLEncoder.encode("江苏省", "UTF-8") + "&city=" + URLEncoder.encode("苏州市", "UTF-8") + "&garden="
				+ URLEncoder.encode("昆山市前进中路1号", "UTF-8"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone, "13800010012");
		type(login, R.id.pass, "123456");
		press(login, R.id.login);
		// The stored user, with its work place, must exist before the search screen opens.
		waitFor(() -> UserService.getUser() != null);
		FindRouteActivity find = findRoute(31.319, 120.678);
		// The start defaults to the address of the current fix.
		assertEquals("工业园区苏惠路88号", text(find, R.id.start));

		// no end chosen: refused, nothing opened
		press(find, R.id.sure);
		assertEquals("请选择终点位置", toast());
		// Null means the refused press started no screen.
		assertNull(nextStarted());

		// the work shortcut, known, fills the end; swapped: from work to here
		press(find, R.id.workaddr);
		assertEquals("昆山市前进中路1号", text(find, R.id.end));
		// changeimg swaps start and end together with their coordinates: the search intent then
		// has the work longitude as its start and the fix's longitude, 120.678, as its end.
		press(find, R.id.changeimg);
		assertEquals("昆山市前进中路1号", text(find, R.id.start));
		assertEquals("工业园区苏惠路88号", text(find, R.id.end));
		press(find, R.id.sure);
		Intent search = nextStarted();
		assertEquals(String.valueOf(KS_LNG), search.getStringExtra("slongitude"));
		assertEquals("120.678", search.getStringExtra("elongitude"));
		// ecity is the city of the end, which is the fix after the swap.
		assertEquals("苏州市", search.getStringExtra("ecity"));

		// the result: matching drivers' routes only, as markers and in the list
		FindRouteResultActivity result = Robolectric.buildActivity(FindRouteResultActivity.class, search).setup().get();
		assertEquals("车主查找结果", text(result, R.id.tv_head_title));
		ListView list = (ListView) result.findViewById(R.id.mListView);
		SFCartListAdapter adapter = (SFCartListAdapter) list.getAdapter();
		waitFor(() -> adapter.getCount() > 0);
		// Ids are checked with contains because the test does not assert the result order.
		assertTrue(ids(adapter).contains(k1) && ids(adapter).contains(k2));
		assertFalse(ids(adapter).contains(back));
		MapView map = (MapView) result.findViewById(R.id.bmapView);
		// Tapping a marker opens its dialog; the start text may carry a city prefix, which is
		// removed before comparing.
		assertEquals("花桥", HomeMapTest.text(tap(map, KS_LAT - 0.0005, KS_LNG - 0.0015), R.id.start).replace("昆山市", ""));
		assertEquals("王师傅", HomeMapTest.text(tap(map, KS_LAT + 0.0005, KS_LNG + 0.001), R.id.name));
		// R.id.list switches the result screen from the map to the list.
		press(result, R.id.list);
		assertEquals(View.VISIBLE, result.findViewById(R.id.listv).getVisibility());
		// The row for k2 is found by its id, and the detail screen receives that same id.
		shadowOf(list).performItemClick(ids(adapter).indexOf(k2));
		Intent detail = nextStarted();
		assertEquals(CaringDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(k2, detail.getStringExtra("id"));

		// the home shortcut, unknown, is picked on the map and saved to the server
		press(find, R.id.liveaddr);
		Intent pick = nextStarted();
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, pick).setup().get();
		waitFor(() -> "工业园区苏惠路88号".equals(text(local, R.id.showAddr)));
		centre(local, 31.419, 120.638, "相城区相城大道1号");
		press(local, R.id.sure);
		// Hands LocalActivity's result back to the search screen, as the framework would. The
		// screen then saves the home, which is checked locally and through a fresh login reply.
		shadowOf(find).receiveResult(pick, Activity.RESULT_OK, shadowOf(local).getResultIntent());
		waitFor(() -> "相城区相城大道1号".equals(UserService.getUser().getGarden()));
		JSONObject saved = api("User/login?mobile=13800010012&password=123456").getJSONObject("data");
		assertEquals("相城区相城大道1号", saved.getString("garden"));
		// mapy holds the latitude, the same convention as HomeMapTest.post, where smapy takes the
		// latitude.
		assertEquals(31.419, Double.parseDouble(saved.getString("mapy")), 0.001);
		// Once saved, the shortcut shows the address, and a press fills the end directly without
		// opening the picker; the start is still the work point from the earlier swap.
		assertEquals("相城区相城大道1号", text(find, R.id.liveaddr));
		press(find, R.id.liveaddr);
		assertEquals("相城区相城大道1号", text(find, R.id.end));
		press(find, R.id.sure);
		assertEquals(String.valueOf(KS_LNG), nextStarted().getStringExtra("slongitude"));
	}

	/** A place as LocalActivity returns it, in 苏州市. */
	static Intent place(String address, double lat, double lng) {
		return new Intent().putExtra("address", address).putExtra("city", "苏州市").putExtra("province", "江苏省")
				.putExtra("latitude", lat + "").putExtra("longitude", lng + "");
	}

	@Test
	public void shortcutsShowOnlySavedAddressesAndKeepTheEnd() throws Exception {
		login("13800010014", "小钱");
		FindRouteActivity find = findRoute(31.319, 120.678);
		press(find, R.id.end);
		// An end chosen first, which the shortcut picks below must not replace.
		shadowOf(find).receiveResult(nextStarted(), Activity.RESULT_OK, place("金鸡湖", 31.3165, 120.67));
		// a home picked while the network is down: neither shown nor taken as saved
		String url = ServerIP.CHANGELIVEADDR;
		ServerIP.CHANGELIVEADDR = "http://127.0.0.1:1/";
		try {
			press(find, R.id.liveaddr);
			shadowOf(find).receiveResult(nextStarted(), Activity.RESULT_OK, place("星海街9号", 31.31, 120.70));
			waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
		} finally {
			ServerIP.CHANGELIVEADDR = url;
		}
		// After the failed save, the shortcut stays empty and opens the picker again, since no
		// home counts as saved.
		assertEquals("", text(find, R.id.liveaddr));
		press(find, R.id.liveaddr);
		Intent home = nextStarted();
		assertEquals(LocalActivity.class.getName(), home.getComponent().getClassName());
		// addresses with a space and an ampersand are saved whole, a work pick made while the home save
		// is under way keeps it, and the work pick leaves the end
		shadowOf(find).receiveResult(home, Activity.RESULT_OK, place("星海街 9号 A&B座", 31.31, 120.70));
		// The work pick follows the home pick straight away, while the home save may still be
		// running; both addresses must end up saved.
		press(find, R.id.workaddr);
		shadowOf(find).receiveResult(nextStarted(), Activity.RESULT_OK, place("苏州中心 C&D座", 31.319, 120.678));
		// Waits on the work address, the later of the two saves, then checks both locally and on
		// the server.
		waitFor(() -> "苏州中心 C&D座".equals(UserService.getUser().getWGarden()));
		assertEquals("星海街 9号 A&B座", UserService.getUser().getGarden());
		JSONObject saved = api("User/login?mobile=13800010014&password=123456").getJSONObject("data");
		assertEquals("星海街 9号 A&B座", saved.getString("garden"));
		assertEquals("苏州中心 C&D座", saved.getString("wgarden"));
		press(find, R.id.sure);
		// The end is still the place chosen first, not either shortcut address.
		assertEquals("120.67", nextStarted().getStringExtra("elongitude"));
	}

	@Test
	public void noMatchShowsEmptyImageOrAfterPublishingToastsAndCloses() throws Exception {
		login("13800010013", "小周");
		// Builds the result intent directly, with type 2 and start and end cities far from every
		// post, so nothing matches.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FindRouteResultActivity.class)
				.putExtra("slongitude", "118.784").putExtra("slatitude", "32.042").putExtra("scity", "南京市")
				.putExtra("elongitude", "116.4").putExtra("elatitude", "39.9").putExtra("ecity", "北京市").putExtra("type", 2);
		FindRouteResultActivity found = Robolectric.buildActivity(FindRouteResultActivity.class, i).setup().get();
		assertEquals("乘客查找结果", text(found, R.id.tv_head_title));
		// With no match, the noinfo image shows and the screen stays open.
		waitFor(() -> found.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		assertFalse(found.isFinishing());

		// The same intent with publish added: the empty result now shows a custom toast and
		// finishes the screen instead.
		FindRouteResultActivity published = Robolectric.buildActivity(FindRouteResultActivity.class,
				i.putExtra("publish", 1)).setup().get();
		assertEquals("推荐乘客路线", text(published, R.id.tv_head_title));
		waitFor(published::isFinishing);
		// The toast uses a custom view, so its title and message are read from that view's text
		// views.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("发布成功", ((TextView) toast.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(published.getString(R.string.man_no_search),
				((TextView) toast.findViewById(R.id.dialog_message)).getText().toString());
	}
}
