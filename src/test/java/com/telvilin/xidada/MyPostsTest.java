/*
 * Drives the post list screens against the server: posts are created through the api helper as
 * another phone would, and the screens are checked against what cpoolinglist returns. A status of
 * "1" means open and "2" closed. confirm taps a row button, accepts the dialog and waits until the
 * adapter item shows the new status. Rows are built straight from the adapter with getView, so a
 * check does not depend on what is on screen.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvilin.xidada.adapter.SFOCartListAdapter;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * "My posts" from the "me" tab (HadRouteActivity in edit mode: close, reopen, delete), a
 * friend's posts from MyFriendInfomationActivity, and OtherRouteActivity's list of a user's posts.
 */
public class MyPostsTest extends AppTest {
	/** Publishes a post as a second phone would; weekly (duration 1) or one-time (2). */
	private static String post(String userid, int type, String start, int duration) throws Exception {
		// Weekly posts send weekdays 1,2 and one-time posts a fixed date. The start is URL-encoded
		// and the end is a fixed encoded value. Returns the new post's id from data.
		return api("Carpooling/postcarp?userid=" + userid + "&type=" + type + "&duration=" + duration
				+ "&drivedate=" + (duration == 1 ? "1,2" : "2030-01-02") + "&starttime=08:00&smapx=120.62&smapy=31.31"
				+ "&emapx=120.7&emapy=31.3&startlocation=" + URLEncoder.encode(start, "UTF-8") + "&endlocation=%E7%BB%88%E7%82%B9")
				.getString("data");
	}

	private static JSONArray serverPosts(String userid, int type) {
		// optJSONArray returns null rather than throwing when data is absent.
		return api("User/cpoolinglist?userid=" + userid + "&type=" + type).optJSONArray("data");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mListView);
	}

	private static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static <T extends Activity> T open(Class<T> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps a row's button and confirms the dialog, then waits for the row to change. */
	private static void confirm(Activity a, int row, int button, String status) {
		row(a, row).findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Waits on the adapter item's status field, so it tracks the data rather than a view.
		waitFor(() -> status.equals(((com.telvilin.xidada.adapter.SFOCartListAdapter) list(a).getAdapter()).getItem(row).getStatus()));
	}

	@Test
	public void myPostsCloseReopenDelete() throws Exception {
		String me = login("13800034001", "我").getUserId();
		// The weekly post is made first and ends up the one kept; the one-time post is newer and
		// so shows on the tab.
		String weekly = post(me, 1, "起点周期", 1);
		post(me, 1, "起点一次", 2);
		ChartMainActivity main = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.tab_me);
		waitFor(() -> "起点一次".equals(((TextView) main.findViewById(R.id.star)).getText().toString()));
		click(main.getWindow().getDecorView(), R.id.note);
		HadRouteActivity h = open(HadRouteActivity.class, nextStarted());
		waitFor(() -> list(h).getCount() == 2);
		assertEquals("车主发布信息", ((TextView) h.findViewById(R.id.txt)).getText().toString());
		assertEquals(View.GONE, row(h, 0).findViewById(R.id.open).getVisibility());
		assertEquals(View.GONE, row(h, 0).findViewById(R.id.delete).getVisibility());

		// Lists run newest first: row 0 is the one-time post and row 1 the weekly one. The server
		// list has the same order, so index 1 is checked on both sides.
		confirm(h, 1, R.id.close, "2");
		assertEquals("2", serverPosts(me, 1).getJSONObject(1).getString("status"));
		Button open = (Button) row(h, 1).findViewById(R.id.open);
		assertTrue(open.isEnabled() && open.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(h, 1).findViewById(R.id.close).getVisibility());
		confirm(h, 1, R.id.open, "1");
		assertEquals("1", serverPosts(me, 1).getJSONObject(1).getString("status"));
		// Closing the one-time post leaves its open button showing the closed label and disabled,
		// since a closed one-time post cannot be reopened.
		confirm(h, 0, R.id.close, "2");
		open = (Button) row(h, 0).findViewById(R.id.open);
		assertFalse("a closed one-time post can't be reopened", open.isEnabled());
		assertEquals("已关闭", open.getText().toString());

		// Edit mode shows complete and the delete buttons; delete acts at once, with no dialog to
		// confirm.
		click(h.getWindow().getDecorView(), R.id.edit);
		assertEquals(View.VISIBLE, h.findViewById(R.id.complete).getVisibility());
		row(h, 0).findViewById(R.id.delete).performClick();
		waitFor(() -> list(h).getCount() == 1);
		JSONArray left = serverPosts(me, 1);
		assertEquals(1, left.length());
		// The post left on the server is the weekly one saved first.
		assertEquals(weekly, left.getJSONObject(0).getString("carpoolingid"));
		click(h.getWindow().getDecorView(), R.id.complete);
		assertEquals(View.GONE, row(h, 0).findViewById(R.id.delete).getVisibility());

		((RadioGroup) main.findViewById(R.id.mradiogroup)).check(R.id.mck);
		click(main.getWindow().getDecorView(), R.id.note);
		HadRouteActivity p = open(HadRouteActivity.class, nextStarted());
		waitFor(() -> p.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		assertEquals("乘客发布信息", ((TextView) p.findViewById(R.id.txt)).getText().toString());
		click(p.getWindow().getDecorView(), R.id.edit);
		// Edit with nothing listed only shows a toast and does not enter edit mode.
		assertEquals("没有可编辑的订单，快去发布吧", toast());
		assertEquals(View.GONE, p.findViewById(R.id.complete).getVisibility());
	}

	@Test
	public void closeAndDeletesSentTogetherEachTakeTheirOwnRow() throws Exception {
		// The user is signed up but not logged in; the screen is built directly from an intent
		// with userId and TYPE 2.
		String me = signUp("13800034003", "我").getString("userid");
		for (String start : new String[] { "一", "二", "三" })
			post(me, 1, start, 1);
		HadRouteActivity h = Robolectric.buildActivity(HadRouteActivity.class,
				new Intent().putExtra("userId", me).putExtra("TYPE", 2)).setup().get();
		waitFor(() -> list(h).getCount() == 3);
		click(h.getWindow().getDecorView(), R.id.edit);
		SFOCartListAdapter adapter = (SFOCartListAdapter) list(h).getAdapter();
		String kept = adapter.getItem(0).getCarpoolingid();
		// Row views are taken once, before any change, so all three clicks go to the rows as first
		// laid out, even after rows are removed.
		View[] rows = { row(h, 0), row(h, 1), row(h, 2) };
		rows[0].findViewById(R.id.close).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's buttons read 是 and 否; joined, they give 是否.
		assertEquals("是否", ((Button) d.findViewById(R.id.ok)).getText() + "" + ((Button) d.findViewById(R.id.cancel)).getText());
		d.findViewById(R.id.ok).performClick();
		// Both deletes are sent while the close is still pending; the wait needs both the server
		// and the adapter to be down to one post.
		rows[1].findViewById(R.id.delete).performClick();
		rows[2].findViewById(R.id.delete).performClick();
		waitFor(() -> serverPosts(me, 1).length() == 1 && adapter.getCount() == 1);
		// The survivor must be the first row, the one that was closed, and the close must land on
		// it rather than on a row shifted into its place.
		assertEquals(kept, adapter.getItem(0).getCarpoolingid());
		waitFor(() -> "2".equals(adapter.getItem(0).getStatus()));
	}

	@Test
	public void someoneElsesPosts() throws Exception {
		String other = signUp("13800034002", "别人").getString("userid");
		// The first post is closed on the server directly, without the app.
		String closed = post(other, 1, "已关的", 1);
		post(other, 1, "开着的", 1);
		post(other, 2, "乘客的", 1);
		api("User/updcarpooling?carpoolingid=" + closed + "&status=2");
		// Seen by another user, the driver list shows only open posts, with no edit or close
		// controls.
		MyFriendInfomationActivity friend = Robolectric.buildActivity(MyFriendInfomationActivity.class,
				new Intent().putExtra("userId", other)).setup().get();
		click(friend.getWindow().getDecorView(), R.id.chezhu);
		HadRouteActivity h = open(HadRouteActivity.class, nextStarted());
		waitFor(() -> list(h).getCount() == 1);
		assertEquals("开着的", ((TextView) row(h, 0).findViewById(R.id.startAddress)).getText().toString());
		assertEquals(View.GONE, h.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, row(h, 0).findViewById(R.id.close).getVisibility());
		click(friend.getWindow().getDecorView(), R.id.chengke);
		HadRouteActivity p = open(HadRouteActivity.class, nextStarted());
		waitFor(() -> list(p).getCount() == 1);
		assertEquals("乘客的", ((TextView) row(p, 0).findViewById(R.id.startAddress)).getText().toString());

		// OtherRouteActivity lists all of that user's driver posts, including the closed one,
		// which sits second; tapping it starts the detail screen with its id and lineflag set to
		// true.
		OtherRouteActivity o = Robolectric.buildActivity(OtherRouteActivity.class,
				new Intent().putExtra("userId", other).putExtra("type", 1)).setup().get();
		waitFor(() -> list(o).getCount() == 2);
		assertEquals("已关的", ((TextView) row(o, 1).findViewById(R.id.startAddress)).getText().toString());
		row(o, 1).performClick();
		Intent detail = nextStarted();
		assertEquals(closed, detail.getStringExtra("id"));
		assertTrue(detail.getBooleanExtra("lineflag", false));
	}
}
