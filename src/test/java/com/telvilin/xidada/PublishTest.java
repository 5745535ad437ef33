/*
 * Drives the publish flow under Robolectric and checks both the form's texts and what the server
 * stored. home() builds the main map screen and waits until the app holds a located city.
 * openPublish() presses the publish button and opens whatever screen that started. Each picker
 * follows the same order: press the field, take the started intent, open it with open(), act on
 * it, then hand its result back to the waiting screen with receiveResult. post() and myPosts()
 * call the server directly through api(), either to plant another user's trip or to read back what
 * the form sent.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.bean.CartType;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.bean.MCalendar;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.sortlist.CartBrands;
import com.telvilin.xidada.view.WheelView;

import java.util.Calendar;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Publishing: the home map's publish button, SFCaringPublishActivity with its pickers
 * (LocalActivity, mode, weekday and time dialogs, date screen, brand and type), the post on the
 * server and the recommendations. Also the helpers of PostDetailTest, NavigationTest and OwnPostTest.
 */
public class PublishTest extends AppTest {
	/**
	 * Fixed points, used as the device position and as places picked on LocalActivity's map; the
	 * names asserted for them later come from the app's own place lookup of these points.
	 */
	static final LatLng HOME = new LatLng(31.313625, 120.662347), ZHUOZHENG = new LatLng(31.3243, 120.6282),
			GUANQIAN = new LatLng(31.3110, 120.6240), SUDA = new LatLng(31.3055, 120.6380), HUQIU = new LatLng(31.3370, 120.5790);

	/** The device's last known position, which the location stand-ins report. */
	static void locateAt(LatLng p) {
		Context app = RuntimeEnvironment.getApplication();
		// The fix is stamped with the current time, and simulateLocation makes it the
		// LocationManager's latest position for the GPS provider.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p.latitude);
		l.setLongitude(p.longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails here if the previous step started a different screen, rather than later on a wrong
		// findViewById.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned activity is already showing.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(() -> true);
		return a;
	}

	static Intent started() {
		// One-slot array, because the lambda cannot assign a local; it keeps the intent that ended
		// the wait.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Asserts the texts: view id, text, view id, text, ... */
	static void shows(Activity a, Object... idText) {
		// Ids and texts alternate, so an odd-length call throws on idText[i + 1], and a
		// non-Integer id fails the cast.
		for (int i = 0; i < idText.length; i += 2)
			assertEquals(idText[i + 1], text(a, (Integer) idText[i]));
	}

	/** Asserts a post's fields on the server: name, value, ... */
	static void has(JSONObject post, String... kv) throws Exception {
		// The field name is the failure message, and values compare as strings, so a number stored
		// by the server is checked as text, e.g. "25"; a missing field throws JSONException.
		for (int i = 0; i < kv.length; i += 2)
			assertEquals(kv[i], kv[i + 1], post.getString(kv[i]));
	}

	/** Waits for the list to hold an item that matches; its position. */
	static int row(ListView list, Predicate<Object> match) {
		// Stays -1 until a match; each poll rescans from 0 because the adapter may still be
		// filling, and the loop stops at the first match, so the lowest matching position is
		// returned.
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount() && at[0] < 0; i++)
				at[0] = match.test(list.getAdapter().getItem(i)) ? i : -1;
			return at[0] >= 0;
		});
		return at[0];
	}

	/** Clicks the field that starts LocalActivity, pans its map to the place and confirms. */
	static void pick(Activity a, int id, LatLng place) {
		press(a, id);
		Intent request = nextStarted();
		LocalActivity local = open(LocalActivity.class, request);
		((MapView) local.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(place));
		waitFor(() -> true);
		press(local, R.id.sure);
		assertTrue(local.isFinishing());
		// The request intent pairs the result with the field that asked, whether an end address or
		// one more waypoint.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(local).getResultIntent());
	}

	/** Posts a trip in 苏州市 as a second phone would; extra is more query fields. Its id. */
	static String post(String userId, int type, LatLng from, String fromName, LatLng to, String toName, String extra)
			throws Exception {
		// Longitude goes into the x parameters and latitude into the y ones; extra is appended as
		// is, so it must start with "&" and be encoded already, e.g. "&peoplenum=2".
		return api("Carpooling/postcarp?type=" + type + "&userid=" + userId + "&startcity=" + enc("苏州市") + "&endcity="
				+ enc("苏州市") + "&startlocation=" + enc(fromName) + "&smapx=" + from.longitude + "&smapy=" + from.latitude
				+ "&endlocation=" + enc(toName) + "&emapx=" + to.longitude + "&emapy=" + to.latitude + extra).getString("data");
	}

	static String enc(String s) throws Exception {
		// Form encoding as UTF-8, so the Chinese place names survive the query string.
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	static JSONArray myPosts(String userId, int type) throws Exception {
		return api("User/cpoolinglist?userid=" + userId + "&type=" + type).getJSONArray("data");
	}

	static ChartMainActivity home() {
		ChartMainActivity main = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		// Opening the form only after a city is known means the start field has been filled from
		// the simulated fix.
		waitFor(() -> CarpoolApplication.getInstance().getParem("locCity").length() > 0);
		return main;
	}

	static SFCaringPublishActivity openPublish() {
		press(home(), R.id.mypublished);
		return open(SFCaringPublishActivity.class, nextStarted());
	}

	@Test
	public void publishDriverPostWithWaypoints() throws Exception {
		locateAt(HOME);
		// a passenger on the way, whom the recommendations show
		JSONObject rider = signUp("13800021001", "同路人");
		// A type 2 trip by another user along the same way; its id is looked for later among the
		// recommended passengers.
		String ride = post(rider.getString("userid"), 2, HOME, "苏州市吴中区星明街", ZHUOZHENG, "苏州市拙政园", "&peoplenum=2");
		String me = login("13800021002", "小张").getUserId();
		SFCaringPublishActivity a = openPublish();
		shows(a, R.id.title, "发布车主信息", R.id.startaddress, "吴中区星明街");
		// The notice layer shows while the user has no saved car; it is gone on the second form at
		// the end of this test.
		assertEquals(View.VISIBLE, a.findViewById(R.id.noticelay).getVisibility());

		// the mistake: no end yet → toast, nothing sent
		press(a, R.id.tv_order_ok);
		assertEquals("请选择终点", toast());
		// Type 1 lists this user's driver posts; zero proves validation stopped the request before
		// it was sent.
		assertEquals(0, myPosts(me, 1).length());

		pick(a, R.id.endaddress, ZHUOZHENG);
		pick(a, R.id.addline, GUANQIAN);
		pick(a, R.id.addline, SUDA);
		shows(a, R.id.endaddress, "姑苏区东北街178号");
		// Waypoints never replace the end: the end keeps ZHUOZHENG's name, and the list holds the
		// two added points.
		assertEquals(2, ((ListView) a.findViewById(R.id.mListView)).getAdapter().getCount());

		// periodic, Monday to Thursday and Saturday, at 07:45
		press(a, R.id.pcmode);
		// Choosing the periodic mode fills the days with the default Monday to Friday.
		press(ShadowDialog.getLatestDialog(), R.id.zq);
		shows(a, R.id.zhouqi, "周一至周五");
		press(a, R.id.zhouqi);
		Dialog days = ShadowDialog.getLatestDialog();
		days.findViewById(R.id.six).performClick();
		press(days, R.id.cancel);
		// Cancel reverts the tick in the same dialog object, which is why the checkbox is read
		// after cancelling.
		assertFalse("cancel reverts the days", ((CheckBox) days.findViewById(R.id.six)).isChecked());
		press(a, R.id.zhouqi);
		days = ShadowDialog.getLatestDialog();
		// Unticking five and ticking six turns Monday to Friday into Monday to Thursday plus
		// Saturday.
		days.findViewById(R.id.five).performClick();
		days.findViewById(R.id.six).performClick();
		press(days, R.id.sure);
		press(a, R.id.time);
		Dialog time = ShadowDialog.getLatestDialog();
		((WheelView) time.findViewById(R.id.time1)).setCurrentItem(7);
		((WheelView) time.findViewById(R.id.time2)).setCurrentItem(9);
		press(time, R.id.ok);
		shows(a, R.id.zhouqi, "周一/二/三/四/六", R.id.time, "07:45");
		press(a, R.id.jia);
		// Two presses from the default of one seat give the stored freeseat of 3.
		press(a, R.id.jia);
		type(a, R.id.price, "25");
		type(a, R.id.remark, "可带小件行李");

		// the car: brand list → type list → back to the form
		press(a, R.id.cartype);
		Intent brandRequest = nextStarted();
		ChooseBrandActivity brands = open(ChooseBrandActivity.class, brandRequest);
		ListView bl = brands.findViewById(R.id.brandlist);
		int b = row(bl, o -> ((CartBrands) o).getBrandname().equals("大众"));
		bl.performItemClick(null, b, b);
		Intent typeRequest = nextStarted();
		ChooseCartTypeActivity types = open(ChooseCartTypeActivity.class, typeRequest);
		ListView tl = types.findViewById(R.id.listview);
		int t = row(tl, o -> ((CartType) o).getTypename().equals("速腾"));
		tl.performItemClick(null, t, t);
		// The type screen answers the brand screen, which then finishes and passes the choice on
		// to the form.
		shadowOf(brands).receiveResult(typeRequest, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		assertTrue(brands.isFinishing());
		shadowOf(a).receiveResult(brandRequest, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
		shows(a, R.id.cartype, "速腾");
		type(a, R.id.carno, "苏E1234");
		press(a, R.id.tv_order_ok);
		// Six characters are refused; "苏E12345" has the seven the rule asks for.
		assertEquals("请填写七位车牌号", toast());
		type(a, R.id.carno, "苏E12345");

		press(a, R.id.tv_order_ok);
		// A valid submit starts the recommendations and finishes the form.
		Intent next = started();
		assertTrue(a.isFinishing());
		JSONArray posts = myPosts(me, 1);
		assertEquals(1, posts.length());
		// The stored end location carries the city prefix that the form does not display.
		has(posts.getJSONObject(0), "startlocation", "苏州市吴中区星明街", "endlocation", "苏州市姑苏区东北街178号",
				"drivedate", "周一/二/三/四/六", "starttime", "07:45", "price", "25", "freeseat", "3", "carbrand", "大众",
				"cartype", "速腾", "carno", "苏E12345", "desc", "可带小件行李");
		JSONArray mid = posts.getJSONObject(0).getJSONArray("midway");
		assertEquals(2, mid.length());
		// The waypoint's coordinates come back as the strings of GUANQIAN's longitude and
		// latitude.
		has(mid.getJSONObject(0), "location", "苏州市姑苏区观前街1号", "mapx", "120.624", "mapy", "31.311");
		has(mid.getJSONObject(1), "location", "苏州市姑苏区干将东路333号");
		assertEquals("苏E12345", UserService.getUser().getCarNo());

		// recommendations: passengers on the way
		assertEquals(2, next.getIntExtra("type", 0));
		FindRouteResultActivity r = open(FindRouteResultActivity.class, next);
		row(r.findViewById(R.id.mListView), o -> ((CarpoolBean) o).getCarpoolingid().equals(ride));
		shows(r, R.id.tv_head_title, "推荐乘客路线");

		// the next post finds the car saved and locked
		a = openPublish();
		// Once saved, the car fields are filled in and the notice is hidden.
		shows(a, R.id.txtinfo, "您的爱车信息已保存，如需修改请至个人中心“我的爱车”", R.id.cartype, "速腾", R.id.carno, "苏E12345");
		assertEquals(View.GONE, a.findViewById(R.id.noticelay).getVisibility());
	}

	@Test
	public void publishRules() throws Exception {
		locateAt(HOME);
		String me = login("13800021003", "小李").getUserId();
		// a passenger: no car asked, people instead of seats, a date from the calendar screen
		SFCaringPublishActivity a = openPublish();
		// Switching to the passenger form swaps the seat counter for a people counter and drops
		// the car fields.
		press(a, R.id.two);
		shows(a, R.id.title, "发布乘客信息", R.id.numT, "同行人数(包括我)");
		assertEquals(View.GONE, a.findViewById(R.id.noticelay).getVisibility());
		// Minus at 1 stays 1, so the counter has 1 as its floor; the plus press after it gives the
		// stored peoplenum of 2.
		press(a, R.id.jian);
		shows(a, R.id.number, "1");
		press(a, R.id.jia);
		pick(a, R.id.endaddress, HUQIU);
		// In the one-off mode the same field opens the date screen instead of the weekday dialog.
		press(a, R.id.zhouqi);
		Intent dateRequest = nextStarted();
		ChooseDateActivity d = open(ChooseDateActivity.class, dateRequest);
		// a level swipe to the left turns the month; the button turns it back
		String month = text(d, R.id.textview);
		// Each row is action, x and event time; y stays 300 and x goes from 400 to 100 within 40
		// ms, a level swipe to the left.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400, 0 }, { MotionEvent.ACTION_MOVE, 250, 20 },
				{ MotionEvent.ACTION_UP, 100, 40 } })
			d.dispatchTouchEvent(MotionEvent.obtain(0, e[2], e[0], e[1], 300, 0));
		assertNotEquals(month, text(d, R.id.textview));
		press(d, R.id.left);
		// Left undoes the swipe and right turns forward again, so the grid ends one month ahead,
		// the month the expected date uses.
		press(d, R.id.right);
		GridView grid = d.findViewById(R.id.griddate);
		// Cells 0 to 6 hold the weekday heads, so the search for the day "15" starts at 7.
		int cell = 7;
		while (!"15".equals(((MCalendar) grid.getAdapter().getItem(cell)).getHAO()))
			cell++;
		// getChildAt(cell) assumes every grid cell is laid out as a child, true for the 49-cell
		// grid here.
		grid.getChildAt(cell).findViewById(R.id.rela).performClick();
		waitFor(() -> true);
		press(d, R.id.wc);
		shadowOf(a).receiveResult(dateRequest, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		// The month is not zero-padded: a March pick reads "year-3-15".
		String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-15";
		shows(a, R.id.zhouqi, date);
		press(a, R.id.tv_order_ok);
		// A passenger post asks for type 1, the drivers' routes.
		assertEquals(1, started().getIntExtra("type", 0));
		has(myPosts(me, 2).getJSONObject(0), "peoplenum", "2", "drivedate", date, "endlocation", "苏州市姑苏区虎丘山门内8号");
		// what the form wrote back is still no car
		ChartMainActivity main = home();
		press(main, R.id.tab_me);
		// The passenger form must not have written a car into the profile.
		shows(main, R.id.carbrandtype, "请选择车型");

		// a driver: at most three waypoints, a removed one is gone; an empty week and no car refused
		a = openPublish();
		pick(a, R.id.endaddress, HUQIU);
		for (LatLng w : new LatLng[] { GUANQIAN, SUDA, ZHUOZHENG, HOME })
			pick(a, R.id.addline, w);
		// The fourth waypoint, HOME, is refused, leaving GUANQIAN, SUDA and ZHUOZHENG.
		assertEquals("亲，途经点最多设3个。", toast());
		ListView ways = a.findViewById(R.id.mListView);
		ways.measure(0, 0);
		// Without a measure and layout the ListView has no child rows to click.
		ways.layout(0, 0, 480, 600);
		ways.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals(2, ways.getAdapter().getCount());
		// Deleting row 1 (SUDA) moves ZHUOZHENG up to position 1.
		assertEquals("姑苏区东北街178号", ((LocalBean) ways.getAdapter().getItem(1)).getLocation());
		press(a, R.id.pcmode);
		press(ShadowDialog.getLatestDialog(), R.id.zq);
		int[] week = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five };
		// a week emptied and closed with back stays Monday to Friday
		press(a, R.id.zhouqi);
		Dialog days = ShadowDialog.getLatestDialog();
		for (int id : week)
			((CheckBox) days.findViewById(id)).performClick();
		days.onBackPressed();
		waitFor(() -> true);
		// Back dismisses without applying, so the emptied ticks are dropped and the days stay 1 to
		// 5.
		assertEquals("1,2,3,4,5", a.getZQs());
		press(a, R.id.zhouqi);
		days = ShadowDialog.getLatestDialog();
		for (int id : week)
			((CheckBox) days.findViewById(id)).performClick();
		press(days, R.id.sure);
		assertEquals("请选择周期", toast());
		// An empty week on confirm is refused and the dialog stays open, so the user can still
		// tick a day.
		assertTrue(days.isShowing());
		days.findViewById(R.id.seven).performClick();
		press(days, R.id.sure);
		shows(a, R.id.zhouqi, "周日");
		press(a, R.id.tv_order_ok);
		assertEquals("请选择车型", toast());
		// No car is caught before sending, so nothing reaches the server.
		assertEquals(0, myPosts(me, 1).length());
		// periodic picked again: Monday to Friday, without the Sunday
		press(a, R.id.pcmode);
		press(ShadowDialog.getLatestDialog(), R.id.zq);
		// Picking the mode again resets to the default week, and the Sunday chosen earlier is
		// gone.
		assertEquals("1,2,3,4,5", a.getZQs());
	}
}
