/*
 * Tests the friends tab, with its friends list and its contacts list, and a user's profile screen.
 * friendsTab, row, pull and befriend are shared with ChatTest. befriend adds a friendship on the
 * server, friendsTab builds a main screen and waits for the friends adapter, and pull drags the
 * pull-to-refresh parent and waits for a new adapter. Contacts are saved locally with
 * ContactService and matched against server users, and contact reads their status back.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.telvilin.xidada.adapter.ContactAdpter;
import com.telvilin.xidada.adapter.FriendsListAdapter;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The friends tab and a friend's profile. Its static helpers serve the other friend/chat tests. */
public class FriendsTest extends AppTest {
	/** Shows the friends tab of a new main screen and waits for its list. */
	static ListView friendsTab() {
		ChartMainActivity main = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.tab_friends);
		ListView list = (ListView) main.findViewById(R.id.flist);
		waitFor(() -> list.getAdapter() instanceof FriendsListAdapter);
		return list;
	}

	/** The text of a view in a list row. */
	static String row(ListView list, int position, int id) {
		// Builds the row fresh, with no recycled view, so the text is whatever the adapter
		// currently gives for that position.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls the list's PullToRefreshView down and waits for the list's new adapter. */
	static void pull(ListView list) {
		// The refresh replaces the adapter rather than updating it, so a changed adapter reference
		// marks the end of the reload.
		ListAdapter old = list.getAdapter();
		drag(list);
		waitFor(() -> list.getAdapter() != old);
	}

	/**
	 * Sends a down, two moves and an up at x 10 to the list's parent, the view that handles the
	 * pull, moving 300 pixels down from the top; all events share one timestamp.
	 */
	private static void drag(ListView list) {
		View p = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		float[] ys = { 0, 20, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
	}

	static void befriend(String userid, JSONObject friend) throws Exception {
		api("IMUser/addFriend?userid=" + userid + "&frienduserid=" + friend.getString("userid"));
	}

	static ContactEntity contact(String phone) {
		return ContactService.getContactByPhone(phone);
	}

	/** A friend's profile, once its details have loaded. */
	private static MyFriendInfomationActivity profile(Intent i) {
		MyFriendInfomationActivity p = Robolectric.buildActivity(MyFriendInfomationActivity.class, i).setup().get();
		waitFor(() -> text(p, R.id.username).length() > 0);
		return p;
	}

	/**
	 * The class name of the next started activity, or null when nothing was started.
	 */
	static String started() {
		Intent i = nextStarted();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void friendsTabListsFriendsRefreshesAndMatchesContacts() throws Exception {
		JSONObject b = signUp("13800051001", "小白"), c = signUp("13800051002", "小红"), d = signUp("13800051003", "小黄");
		UserEntity me = login("13800051000", "阿明");
		befriend(me.getUserId(), b);
		befriend(me.getUserId(), c);
		// A local address book: one number belongs to a signed-up user who is not yet a friend,
		// the other to no account.
		String[][] book = { { "13800051003", "黄同学" }, { "13800051099", "邻居" } };
		for (String[] s : book) {
			ContactEntity e = new ContactEntity();
			e.setPhone(s[0]);
			e.setName(s[1]);
			e.setStatus(0);
			ContactService.saveContact(e);
		}
		// An invitation, so the new-friends row shows a count of 1.
		EMContactManager.getInstance().deliverInvitation("13800051004", "一起拼车");
		waitFor(() -> true);

		ListView list = friendsTab();
		// Three rows: the new-friends entry, then the two friends in the order they were added.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新朋友1", row(list, 0, R.id.name) + row(list, 0, R.id.time));
		assertEquals("小白", row(list, 1, R.id.name));
		assertEquals("小红", row(list, 2, R.id.name));
		// Checks that a recycled row has its image reset: a bitmap is put in a friend row's
		// avatar, then that row is reused for position 0, which must show the default head
		// drawable.
		View recycled = list.getAdapter().getView(1, null, list);
		ImageView head = (ImageView) recycled.findViewById(R.id.fhead);
		head.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // 小白's avatar, loaded
		list.getAdapter().getView(0, recycled, list);
		assertEquals(R.drawable.moren_head_s, shadowOf(head.getDrawable()).getCreatedFromResId());
		// The chat intent carries the friend's phone as userId and the server id as user_id.
		list.performItemClick(null, 2, 2);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800051002", chat.getStringExtra("userId"));
		assertEquals(c.getString("userid"), chat.getStringExtra("user_id"));

		befriend(me.getUserId(), d);
		// A friend added on the server after the list loaded appears only after a pull.
		pull(list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("小黄", row(list, 3, R.id.name));

		View root = list.getRootView();
		// ff2 switches to contacts and ContactAdpter: the registered number shows as a tjname row
		// and the other as a yqname row, and their saved status of 0 becomes 2 and 1 respectively.
		click(root, R.id.ff2);
		waitFor(() -> list.getAdapter() instanceof ContactAdpter);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小黄", row(list, 0, R.id.tjname));
		assertEquals("邻居", row(list, 1, R.id.yqname));
		assertEquals(2, (int) contact("13800051003").getStatus());
		assertEquals(1, (int) contact("13800051099").getStatus());

		click(root, R.id.add);
		assertEquals(AddFriends1Activity.class.getName(), started());

		String url = ServerIP.GETCONTACT; // a contacts reply that is not JSON
		// Any reply that is not JSON makes the refresh show the error toast; the finally block
		// restores the URL.
		ServerIP.GETCONTACT = ServerIP.IPSERVICE + "/public/xidada/index.html";
		try {
			drag(list);
			waitFor(() -> "出错了".equals(toast()));
		} finally {
			ServerIP.GETCONTACT = url;
		}
	}

	@Test
	public void profileFromSearchShowsDetailsPostsChatAndSendsRequest() throws Exception {
		JSONObject b = signUp("13800051011", "小青");
		// Two posts by the searched user, of type 1 and type 2, so the profile shows 2 in total
		// and 1 as driver.
		String post = "Carpooling/postcarp?userid=" + b.getString("userid")
				+ "&smapx=120.62&smapy=31.32&emapx=120.7&emapy=31.3&startlocation=a&endlocation=b&type=";
		api(post + "1&freeseat=3&price=10");
		api(post + "2&peoplenum=1");
		login("13800051010", "阿亮");

		AddFriend3Activity search = Robolectric.buildActivity(AddFriend3Activity.class).setup().get();
		type(search, R.id.content, "13800051011");
		click(search.getWindow().getDecorView(), R.id.confirm);
		// A one-element array lets the lambda keep the started intent; the wait is needed because
		// the search replies asynchronously.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(b.getString("userid"), next[0].getStringExtra("userId"));
		MyFriendInfomationActivity p = profile(next[0]);
		assertEquals("小青", text(p, R.id.username));
		assertEquals("2条", text(p, R.id.note));
		assertEquals("车主发布: 1条", text(p, R.id.chezhu));
		// The add button shows because the searched user is not yet a friend.
		assertEquals(View.VISIBLE, p.findViewById(R.id.add).getVisibility());

		View root = p.getWindow().getDecorView();
		click(root, R.id.chezhu);
		Intent posts = nextStarted();
		// The driver-post entry opens HadRouteActivity with type 1, which lists the single driver
		// post.
		assertEquals(1, posts.getIntExtra("type", 0));
		ListView hl = (ListView) Robolectric.buildActivity(HadRouteActivity.class, posts).setup().get().findViewById(R.id.mListView);
		waitFor(() -> hl.getAdapter().getCount() == 1);

		click(root, R.id.chat);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800051011", chat.getStringExtra("userId"));

		click(root, R.id.add);
		// Confirming the dialog sends the request through the chat library, with a message built
		// from the logged-in user's nickname.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> EMContactManager.getInstance().getSentRequests().containsKey("13800051011"));
		assertEquals("我是阿亮...", EMContactManager.getInstance().getSentRequests().get("13800051011"));
		waitFor(() -> "好友请求已发送，等待对方同意".equals(toast()));

		// After logging out of the chat library, the request fails: the network-error toast shows
		// and the dialog is closed.
		EMChatManager.getInstance().logout();
		click(root, R.id.add);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pullWithNoUserSignedInEndsTheRefresh() throws Exception {
		login("13800051030", "阿飞");
		ActivityController<ChartMainActivity> c = Robolectric.buildActivity(ChartMainActivity.class).setup();
		click(c.get().getWindow().getDecorView(), R.id.tab_friends);
		ListView list = (ListView) c.get().findViewById(R.id.flist);
		waitFor(() -> list.getAdapter() instanceof FriendsListAdapter);
		// Deletes the stored user under a live screen, so the pause and resume run with no user.
		UserService.deleUser();
		c.pause().resume();
		// On both tabs, a pull with no user must end the refresh, so the header shows its idle
		// pull-down text again.
		for (int tab : new int[] { R.id.ff1, R.id.ff2 }) {
			click(list.getRootView(), tab);
			drag(list);
			assertEquals("下拉刷新", ((TextView) ((ViewGroup) list.getParent()).getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void profileAddAndChatNeedUserAndFriendsHaveNoAdd() throws Exception {
		JSONObject b = signUp("13800051021", "小橙"), c = signUp("13800051022", "小紫");
		// Without a login, the profile still shows add, but add and chat both open LoginActivity
		// and no friend request is sent.
		View root = profile(new Intent().putExtra("userId", b.getString("userid"))).getWindow().getDecorView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.add).getVisibility());
		click(root, R.id.add);
		assertEquals(LoginActivity.class.getName(), started());
		click(root, R.id.chat);
		assertEquals(LoginActivity.class.getName(), started());
		assertTrue(EMContactManager.getInstance().getSentRequests().isEmpty());

		// With a login, the profile of an existing friend hides add and the view with id view.
		befriend(login("13800051020", "阿强").getUserId(), c);
		root = profile(new Intent().putExtra("userId", c.getString("userid"))).getWindow().getDecorView();
		assertEquals(View.GONE, root.findViewById(R.id.add).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.view).getVisibility());
	}
}
