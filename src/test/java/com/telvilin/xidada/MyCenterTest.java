/*
 * Checks the me tab's content and the screens its rows open, against the server that the api
 * helper posts to. meTab, open and root are shared helpers. open clicks a view, asserts the class
 * of the started intent and builds that screen, so every navigation step is verified before it is
 * used. The feedback test points the static ServerIP.SENDFAQ at bad addresses and restores it in a
 * finally block, so later tests see the real value.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.ServerIP;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab, and feedback, settings → pages and share, started from the "me" tab. */
public class MyCenterTest extends AppTest {
	/** The main screen showing the "me" tab of the logged-in user. */
	static ActivityController<ChartMainActivity> meTab() {
		// Callers log in first, so the tab shows that user's data.
		ActivityController<ChartMainActivity> main = Robolectric.buildActivity(ChartMainActivity.class).setup();
		click(root(main.get()), R.id.tab_me);
		return main;
	}

	/** Clicks a view of the screen and builds the screen it starts, which must be of class cls. */
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		click(root(from), id);
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Publishes a trip as the given user with fixed coordinates, duration and seat counts; only
	 * type and the two place names vary.
	 */
	private static void post(UserEntity u, String type, String start, String end) {
		api("Carpooling/postcarp?userid=" + u.getUserId() + "&type=" + type + "&startlocation=" + start
				+ "&endlocation=" + end + "&smapx=120.66&smapy=31.31&emapx=120.68&emapy=31.32&duration=2&freeseat=3&peoplenum=1");
	}

	@Test
	public void meTabShowsProfileCarAndLatestTripPerTab() throws Exception {
		UserEntity u = login("13800040001", "小明");
		// Two driver posts are made, and the tab shows the later one, A2 to B2, which is why the
		// wait targets A2.
		post(u, "1", "A1", "B1");
		post(u, "1", "A2", "B2");
		ChartMainActivity main = meTab().get();
		waitFor(() -> text(main, R.id.star).equals("A2"));
		assertEquals("B2", text(main, R.id.end));
		assertEquals("小明", text(main, R.id.myusername));
		// With no car saved, the car fields show their prompt texts.
		assertEquals("请选择车型", text(main, R.id.carbrandtype));
		assertEquals("请填写车牌号", text(main, R.id.carno));
		assertTrue(main.findViewById(R.id.note1).isEnabled());

		// passenger tab: no passenger posts yet
		click(root(main), R.id.mck);
		// mck switches to passenger posts; with none, the hint shows, the start is empty, note1 is
		// disabled and the car info is hidden.
		waitFor(() -> main.findViewById(R.id.txttxt).getVisibility() == View.VISIBLE);
		assertEquals("", text(main, R.id.star));
		assertFalse(main.findViewById(R.id.note1).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.carinfo).getVisibility());
		click(root(main), R.id.note);
		// The posts link still works on the passenger tab and passes type 2 with the user's id.
		Intent routes = nextStarted();
		assertEquals(HadRouteActivity.class.getName(), routes.getComponent().getClassName());
		assertEquals(2, routes.getIntExtra("type", 0));
		assertEquals(u.getUserId(), routes.getStringExtra("userId"));

		// rows and screens are parallel arrays: entry i of one must match entry i of the other.
		int[] rows = { R.id.myhead, R.id.carlayout, R.id.quest, R.id.set };
		Class<?>[] screens = { MyInformationActivity.class, MyCarInfoActivity.class, QuestionCallbackActivity.class,
				MoreSetActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(root(main), rows[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void feedbackSettingsPagesAndShare() throws Exception {
		login("13800040002", "小亮");
		ChartMainActivity main = meTab().get();

		QuestionCallbackActivity quest = open(main, R.id.quest, QuestionCallbackActivity.class);
		// With only a phone filled in, the submit is rejected locally before any request, so the
		// screen stays open.
		type(quest, R.id.phone, "13800040002");
		click(root(quest), R.id.submit);
		assertEquals("反馈信息不能为空！", toast());
		assertFalse(quest.isFinishing());
		type(quest, R.id.content, "希望能按出发时间筛选");
		String faq = ServerIP.SENDFAQ; // an empty reply, then one that is not JSON
		try {
			for (String bad : new String[] { ServerIP.IP + "/content/none", ServerIP.IPSERVICE + "/public/xidada/index.html" }) {
				ServerIP.SENDFAQ = bad;
				// Clearing toasts first makes each wait see the toast from this submit, not from
				// the one before.
				ShadowToast.reset();
				click(root(quest), R.id.submit);
				waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
			}
		} finally {
			ServerIP.SENDFAQ = faq;
		}
		// With the real address restored, the same content submits and the screen closes.
		click(root(quest), R.id.submit);
		waitFor(quest::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());

		MoreSetActivity set = open(main, R.id.set, MoreSetActivity.class);
		AboutActivity page = open(set, R.id.historyversion, AboutActivity.class);
		assertEquals("历史版本", text(page, R.id.title));
		// The WebView loads the address from ServerIP, and the test then fetches that address
		// directly to check the page it serves.
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(ServerIP.VH, url);
		try (var in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("历史版本"));
		}
		click(root(page), R.id.back);
		assertTrue(page.isFinishing());
		// About is opened from the main screen, not from settings.
		AboutActivity about = open(main, R.id.about, AboutActivity.class);
		assertEquals(ServerIP.ABOUT, shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		try (var in = new URL(ServerIP.ABOUT).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("关于我们"));
		}

		ShareActivity share = open(main, R.id.share, ShareActivity.class);
		// ShareActivity starts a chooser wrapping a send intent that carries the share link, and
		// then finishes.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ServerIP.SHARE));
		assertTrue(share.isFinishing());
	}
}
