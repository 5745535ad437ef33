/*
 * Tests the post detail screen CaringDetailActivity. Each post is created through the API, and the
 * screen is opened either from the home list or directly by id. driverPost and detail are shared
 * helpers; NavigationTest uses them to reach the navigator. The first test checks every field of a
 * driver's post as another logged-in user sees it, the route list and the map centre, and the
 * intents for profile, chat, SMS and a call. The second checks passengers, phone privacy, a user
 * who is not logged in, a zero price, a missing post and a reply that cannot be parsed. The after
 * hook resets the static view mode, which the first test switches to list.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.PublishTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.service.ServerIP;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A post's detail: opened from the home list, it shows the post, the notice and the route,
 * and leads to the poster's profile, chat, SMS and a call.
 */
public class PostDetailTest extends AppTest {
	/** A driver's post from 星明街 to 拙政园 by way of 观前街, by another user; its id in id[0]. */
	static JSONObject driverPost(String mobile, String[] id) throws Exception {
		// The poster signs up apart from whoever views the detail, so the post belongs to someone
		// else.
		JSONObject poster = signUp(mobile, "老王");
		// The remark is sent with HTML bold tags; the detail shows it as plain text without them.
		id[0] = post(poster.getString("userid"), 1, HOME, "苏州市吴中区星明街", ZHUOZHENG, "苏州市姑苏区东北街178号",
				"&midway=" + enc("苏州市姑苏区观前街1号,120.624,31.311") + "&price=30&freeseat=3&duration=2&drivedate=2026-9-1"
						+ "&starttime=08:00&carbrand=1&cartype=12&carno=" + enc("苏E54321") + "&desc=" + enc("<b>准时</b>出发"));
		return poster;
	}

	static CaringDetailActivity detail(String id) {
		CaringDetailActivity d = open(CaringDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaringDetailActivity.class).putExtra("id", id));
		// The wait ends when the name has loaded or when any toast has appeared, so a failing id
		// does not wait for a name that never comes.
		waitFor(() -> text(d, R.id.username).length() > 0 || toast() != null);
		return d;
	}

	@After
	public void mapMode() {
		// VIEWTYPE is static and the first test switches it to list; resetting it makes later
		// tests start on the map.
		MapListActivity.VIEWTYPE = MapListActivity.MAP;
	}

	@Test
	public void detailOfADriversPost() throws Exception {
		locateAt(HOME);
		String[] id = new String[1];
		JSONObject poster = driverPost("13800022001", id);
		login("13800022002", "小赵");
		// the home screen in list mode, the post's row
		ChartMainActivity main = home();
		press(main, R.id.lists);
		ListView list = main.findViewById(R.id.mListView);
		// row finds the post's list position by its id, since posts from other tests may share the
		// list.
		int at = row(list, o -> ((CarpoolBean) o).getCarpoolingid().equals(id[0]));
		// The view is null; the click uses only the position and the id.
		list.performItemClick(null, at, at);
		CaringDetailActivity d = open(CaringDetailActivity.class, nextStarted());
		waitFor(() -> text(d, R.id.username).length() > 0 && text(d, R.id.notice).length() > 0);
		// The plate keeps only its first two and last two characters around the asterisks, the
		// date and time are joined by two spaces, and the remark has lost its HTML.
		shows(d, R.id.username, "老王", R.id.usertype, "车主", R.id.tv_head_title, "车主详情", R.id.price, "30元/人",
				R.id.kongwei, "3个", R.id.pcmode, "一次性", R.id.satrttime, "2026-9-1  08:00", R.id.cartype, "大众 速腾",
				R.id.carno, "苏E***21", R.id.remark, "准时出发", R.id.times, "发布记录：1条");
		// Only the start of the notice is checked.
		assertTrue(text(d, R.id.notice).startsWith("请核实对方身份"));
		// the route: start, the waypoint, end; the map centred between start and end
		ListAdapter route = ((ListView) d.findViewById(R.id.mListView)).getAdapter();
		assertEquals(3, route.getCount());
		String[] names = { "吴中区星明街", "苏州市姑苏区观前街1号", "姑苏区东北街178号" };
		// The start and end come back without the city prefix they were posted with, while the
		// waypoint keeps its full name.
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], ((LocalBean) route.getItem(i)).getLocation());
		LatLng centre = ((MapView) d.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
		// The detail map uses the plain midpoint of the start and the end; the waypoint does not
		// move it.
		assertEquals((HOME.latitude + ZHUOZHENG.latitude) / 2, centre.latitude, 1e-9);
		assertEquals((HOME.longitude + ZHUOZHENG.longitude) / 2, centre.longitude, 1e-9);

		press(d, R.id.rela);
		Intent profile = nextStarted();
		assertEquals(MyFriendInfomationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(poster.getString("userid"), profile.getStringExtra("userId"));
		press(d, R.id.chat);
		Intent chat = nextStarted();
		assertEquals("com.easemob.chatuidemo.activity.ChatActivity", chat.getComponent().getClassName());
		// Chat is keyed by the poster's mobile number, not by the user id.
		assertEquals("13800022001", chat.getStringExtra("userId"));
		assertEquals("老王", chat.getStringExtra("nickname"));
		press(d, R.id.ems);
		Intent sms = nextStarted();
		assertEquals("smsto:13800022001", sms.getDataString());
		// Only one phrase of the prefilled message is checked.
		assertTrue(sms.getStringExtra("sms_body").contains("很感兴趣"));
		press(d, R.id.phone);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要联系车主吗？", shadowOf(ask).getMessage().toString());
		// Only confirming the dialog starts the call.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800022001", call.getDataString());
	}

	@Test
	public void detailRules() throws Exception {
		// a passenger with a private phone and no remark, seen by someone not logged in
		String rider = signUp("13800022003", "小孙").getString("userid");
		// Privacy status 1 is set before the post is viewed; the phone and SMS rows are hidden
		// below.
		api("User/updmobileprivacy?userid=" + rider + "&status=1");
		CaringDetailActivity d = detail(post(rider, 2, HOME, "苏州市吴中区星明街", HUQIU, "苏州市姑苏区虎丘山门内8号",
				"&peoplenum=2&duration=1&drivedate=1,3&starttime=07:30"));
		// drivedate 1,3 makes a weekly post: the time shows the weekdays and the mode reads
		// periodic.
		shows(d, R.id.usertype, "乘客", R.id.peoplenumber, "2人", R.id.pcmode, "周期", R.id.satrttime, "周一/三  07:30");
		// The passenger post hides the price, the missing remark hides its row, and privacy hides
		// phone and SMS.
		for (int id : new int[] { R.id.priceline, R.id.remarklinear, R.id.phonelayout, R.id.emslayout })
			assertEquals(View.GONE, d.findViewById(id).getVisibility());
		press(d, R.id.chat);
		// Without a login, chat leads to the login screen instead of a conversation.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// a driver asking no price: negotiable
		shows(detail(post(rider, 1, HOME, "苏州市吴中区星明街", HUQIU, "苏州市姑苏区虎丘山门内8号", "&price=0")), R.id.price, "价格面议");
		// a post that is gone: the server's message
		detail("999999");
		// The toast for a missing id carries the server's own message.
		assertEquals("该信息不存在", toast());
		// a reply that is no JSON: the network message, and the controls wait for the detail
		String url = ServerIP.CARPOOLDETAIL;
		ServerIP.CARPOOLDETAIL = ServerIP.ABOUT;
		try {
			// Reopens with the first detail's intent, so the broken URL is the only difference.
			CaringDetailActivity bad = open(CaringDetailActivity.class, new Intent(d.getIntent()));
			waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
			for (int id : new int[] { R.id.checkmap, R.id.rela, R.id.chat, R.id.ems, R.id.phone })
				press(bad, id);
			// None of the five controls starts anything before a detail has loaded.
			assertNull(nextStarted());
		} finally {
			ServerIP.CARPOOLDETAIL = url;
		}
	}
}
