/*
 * Tests the home map inside the main screen: nearby posts loaded from a device fix, marker
 * dialogs, the driver and passenger filters, list mode with paging and refresh, fixes that arrive
 * after the screen closes, and the version update. Its static helpers are shared: home sets a fix
 * and waits for the application to store it, and post creates a post on the server. touch, drag
 * and tap send touch events to views, and tap returns the dialog then showing. text reads a view
 * in a dialog, and ids turns an adapter's rows into carpooling ids.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.telvilin.xidada.adapter.SFCartListAdapter;
import com.telvilin.xidada.service.ServerIP;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home map (MapListActivity in ChartMainActivity). Also holds the map helpers of FindRouteTest and PickPlaceTest. */
public class HomeMapTest extends AppTest {
	/**
	 * The fix used by these tests; the posts are placed within a few thousandths of a degree of
	 * it.
	 */
	static final double LAT = 31.29, LNG = 120.70;

	/** Sets the device's fix, opens the main screen and waits until the home map has stored it. */
	static ChartMainActivity home(double lat, double lng) {
		// VIEWTYPE is static, and another test can leave it in list mode, so it is set to the map
		// before the screen is built.
		MapListActivity.VIEWTYPE = MapListActivity.MAP;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		ChartMainActivity a = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		// The app stores Latitude as a string, so the wait compares it with String.valueOf of the
		// same double.
		waitFor(() -> String.valueOf(lat).equals(CarpoolApplication.getInstance().getParem("Latitude")));
		return a;
	}

	/** A post of the poster created on the server, as another phone would; returns its id. */
	static String post(JSONObject poster, int type, String from, double sy, double sx, String to, double ey, double ex)
			throws Exception {
		// smapx and emapx take the longitude and smapy and emapy the latitude. City, date, time
		// and price are fixed, and the reply's data field holds the new post's id.
		return api("Carpooling/postcarp?userid=" + poster.getString("userid") + "&type=" + type + "&smapx=" + sx
				+ "&smapy=" + sy + "&emapx=" + ex + "&emapy=" + ey + "&startlocation=" + URLEncoder.encode(from, "UTF-8")
				+ "&endlocation=" + URLEncoder.encode(to, "UTF-8") + "&startcity=" + URLEncoder.encode("苏州市", "UTF-8")
				+ "&endcity=" + URLEncoder.encode("苏州市", "UTF-8") + "&drivedate=2030-01-01&starttime=08:00&price=15")
				.getString("data");
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger from (x0, y0) to (x1, y1) on the view. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// A first small move, a tenth of the way, then the full move and the up; the main looper
		// is then idled so the view's response has run before returning.
		touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) / 10, y0 + (y1 - y0) / 10);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the map surface at the point; returns the dialog then showing. */
	static Dialog tap(MapView map, double lat, double lng) {
		// Uses the map's current projection, so the same point maps to a different pixel once the
		// map has moved.
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		touch(map.getChildAt(0), MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(map.getChildAt(0), MotionEvent.ACTION_UP, p.x, p.y);
		shadowOf(Looper.getMainLooper()).idle();
		// When the tap hits no marker, the latest dialog is still an earlier one; callers rely on
		// comparing it by identity for that case.
		return ShadowDialog.getLatestDialog();
	}

	/** A text of the dialog, null when it has no such view (another dialog). */
	static String text(Dialog d, int id) {
		// A null dialog and a dialog lacking the view both give null, so waitFor can poll without
		// exceptions.
		TextView t = d == null ? null : (TextView) d.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	static List<String> ids(SFCartListAdapter adapter) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			l.add(adapter.list.get(i).getCarpoolingid());
		return l;
	}

	@Test
	public void fixLoadsNearbyPostsAsMarkersAndPagedList() throws Exception {
		JSONObject poster = signUp("13800010001", "张师傅");
		// p1 and p2 are driver posts next to the fix and p3 is a passenger post. Nine more driver
		// posts lie further south, each 0.0003 farther, so 11 driver posts match and last, the
		// farthest, is left off the first page of ten.
		String p1 = post(poster, 1, "苏州市星海街", LAT + 0.001, LNG + 0.001, "苏州火车站", 31.33, 120.61);
		String p2 = post(poster, 1, "苏州市南施街", LAT - 0.001, LNG - 0.0015, "观前街", 31.311, 120.624);
		String p3 = post(poster, 2, "苏州市现代大道", LAT + 0.0005, LNG - 0.002, "拙政园", 31.3243, 120.6282);
		String last = null;
		for (int k = 1; k <= 9; k++)
			last = post(poster, 1, "苏州市独墅湖" + k, LAT - 0.005 - 0.0003 * k, LNG, "苏州中心", 31.319, 120.678);
		login("13800010002", "小李");
		ChartMainActivity a = home(LAT, LNG);
		CarpoolApplication app = CarpoolApplication.getInstance();
		// The fix is also stored as a city, an address and a longitude in the application's
		// parameters.
		assertEquals("苏州市", app.getParem("locCity"));
		assertEquals("工业园区李公堤1号", app.getParem("address"));
		assertEquals(String.valueOf(LNG), app.getParem("Longitude"));

		// drivers' posts as markers: each opens its dialog, detail and chat
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		// Markers load asynchronously, so the tap repeats until p1's dialog shows; its start text
		// has no city prefix.
		waitFor(() -> "星海街".equals(text(tap(map, LAT + 0.001, LNG + 0.001), R.id.start)));
		Dialog d1 = ShadowDialog.getLatestDialog();
		assertEquals("张师傅", text(d1, R.id.name));
		Dialog d2 = tap(map, LAT - 0.001, LNG - 0.0015);
		assertEquals("南施街", text(d2, R.id.start));
		d2.findViewById(R.id.detail).performClick();
		Intent detail = nextStarted();
		assertEquals(CaringDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(p2, detail.getStringExtra("id"));
		// The chat intent carries the poster's phone as userId.
		tap(map, LAT + 0.001, LNG + 0.001).findViewById(R.id.chat).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800010001", chat.getStringExtra("userId"));

		// passengers: only their markers remain
		press(a, R.id.two);
		waitFor(() -> "现代大道".equals(text(tap(map, LAT + 0.0005, LNG - 0.002), R.id.start)));
		Dialog d3 = ShadowDialog.getLatestDialog();
		assertTrue(tap(map, LAT - 0.001, LNG - 0.0015) == d3);
		press(a, R.id.one);

		// list mode, nearest first, ten a page; the item opens the detail
		press(a, R.id.lists);
		ListView list = (ListView) a.findViewById(R.id.mListView);
		SFCartListAdapter adapter = (SFCartListAdapter) list.getAdapter();
		waitFor(() -> adapter.getCount() == 10);
		assertEquals(List.of(p1, p2), ids(adapter).subList(0, 2));
		assertFalse(ids(adapter).contains(p3) || ids(adapter).contains(last));
		// An item click opens the detail with the post's id and type 1.
		shadowOf(list).performItemClick(1);
		detail = nextStarted();
		assertEquals(p2, detail.getStringExtra("id"));
		assertEquals(1, detail.getIntExtra("type", 0));

		// pulling up at the list's end appends the next page
		View pull = a.findViewById(R.id.main_pull_refresh_view);
		// The last row must be selected, and the looper idled so the list has scrolled there,
		// before an upward drag loads more.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 100, 300, 100, 50);
		waitFor(() -> adapter.getCount() > 10);
		// The appended page keeps the first rows in place and adds last.
		assertEquals(List.of(p1, p2), ids(adapter).subList(0, 2));
		assertTrue(ids(adapter).contains(last));

		// pulling down at the top reloads the first page, with a new post
		String p4 = post(poster, 1, "苏州市翠园路", LAT, LNG, "苏州北站", 31.419, 120.638);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 100, 50, 100, 300);
		waitFor(() -> adapter.getCount() == 10 && ids(adapter).get(0).equals(p4));
		// Switching back to the map sets VIEWTYPE to MAP again and shows the map view.
		press(a, R.id.map);
		assertEquals(MapListActivity.MAP, MapListActivity.VIEWTYPE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mapview).getVisibility());
	}

	@Test
	public void closedHomeTakesNoMoreFixes() {
		home(LAT, LNG);
		ActivityController<ChartMainActivity> c = Robolectric.buildActivity(ChartMainActivity.class).setup();
		// Clears Latitude, so a later fix would show by setting it again.
		CarpoolApplication.getInstance().setParem("Latitude", "");
		// a fix under way when the screen closes
		c.get().findViewById(R.id.locate).performClick();
		c.destroy();
		waitFor(() -> true);
		// The destroyed screen must not store the late fix.
		assertEquals("", CarpoolApplication.getInstance().getParem("Latitude"));
	}

	@Test
	public void newerVersionOffersUpdateAndInstallsDownload() throws Exception {
		// A second StubServer reporting version 2.0; VERSION points the app's version check at it,
		// and finally restores VERSION and stops that server.
		StubServer newer = StubServer.start(0, "2.0");
		String old = ServerIP.VERSION;
		ServerIP.VERSION = newer.baseUrl() + "/apiv2/dachexing/appns/launch";
		try {
			home(LAT, LNG);
			waitFor(() -> "更新提示".equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
			Dialog d = ShadowDialog.getLatestDialog();
			// Accepting the update closes the dialog, downloads the package and then starts a view
			// intent with the Android package MIME type.
			d.findViewById(R.id.ok).performClick();
			assertFalse(d.isShowing());
			Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = nextStarted()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The downloaded file is opened as a zip to confirm it is the served package, whose
			// assets/version.txt holds the newer version.
			File apk = new File(install[0].getData().getPath());
			assertEquals("XDD.apk", apk.getName());
			try (ZipFile z = new ZipFile(apk)) {
				assertEquals("2.0", new String(z.getInputStream(z.getEntry("assets/version.txt")).readAllBytes()));
			}
		} finally {
			ServerIP.VERSION = old;
			newer.stop();
		}
	}
}
