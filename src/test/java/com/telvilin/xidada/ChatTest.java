/*
 * Drives the chat screen, the new-message notification and the new-friends list through
 * Robolectric. Users are created on the server with signUp, login and befriend, and messages and
 * invitations are injected through EMChatManager and EMContactManager. Each test builds the next
 * screen from the intent the previous step started, taken with nextStarted, and uses waitFor
 * wherever the app replies asynchronously. The PostedNotifications shadow records every
 * notification, so a ticker can still be checked after the app has cancelled it.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.FriendsTest.befriend;
import static com.telvilin.xidada.FriendsTest.friendsTab;
import static com.telvilin.xidada.FriendsTest.pull;
import static com.telvilin.xidada.FriendsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.NewFriendsMsgActivity;
import com.telvilin.xidada.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/** Chatting, the new-message notification and accepting a friend invitation. */
public class ChatTest extends AppTest {
	/** Keeps every notification posted, since the app cancels its new-message notification at once. */
	@Implements(NotificationManager.class)
	public static class PostedNotifications extends ShadowNotificationManager {
		/**
		 * Static, so it is shared by every test in the JVM.
		 * incomingMessageNotifiesWithSenderNickname therefore clears it first, and it may still
		 * collect notifications from main screens that other tests left open.
		 */
		static final List<Notification> posted = new ArrayList<>();

		/**
		 * Records the notification before delegating to the superclass. The list keeps it even
		 * after the app cancels it and the shadow's own list no longer holds it.
		 */
		@Implementation
		@Override
		protected void notify(String tag, int id, Notification n) {
			posted.add(n);
			super.notify(tag, id, n);
		}
	}

	/**
	 * Injects a text message as if it had arrived from the network; from and to are user names,
	 * which are the phone numbers used at sign-up in these tests.
	 */
	private static void deliver(String from, String to, String text) {
		EMChatManager.getInstance().deliverMessage(EMMessage.createTxtMessage(from, to, text));
	}

	@Test
	public void chatSendsTextAndShowsIncomingFromThatUser() throws Exception {
		JSONObject b = signUp("13800053001", "小白");
		befriend(login("13800053000", "阿明").getUserId(), b);
		ListView friends = friendsTab();
		// Position 1 is the first friend, because position 0 holds the new-friends entry.
		friends.performItemClick(null, 1, 1);
		// The chat screen is built from the intent the friend click started, so its title comes
		// from that intent.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals("小白", text(chat, R.id.title));

		TextView input = (TextView) chat.findViewById(R.id.content);
		// Whitespace-only input is refused, so the list stays empty.
		input.setText("  ");
		click(chat.getWindow().getDecorView(), R.id.send);
		assertEquals(0, list.getAdapter().getCount());
		input.setText("明天早上拼车吗");
		click(chat.getWindow().getDecorView(), R.id.send);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("明天早上拼车吗", row(list, 0, R.id.message));
		// Sending clears the input and stores the message in the conversation keyed by the
		// receiver's phone, with the logged-in phone as sender.
		assertEquals("", input.getText().toString());
		EMMessage sent = EMChatManager.getInstance().getConversation("13800053001").getAllMessages().get(0);
		assertEquals("13800053000", sent.getFrom());

		deliver("13800053001", "13800053000", "好的，七点见");
		// A message from a third user must not show in this chat; it lands in its own conversation
		// instead, so the count waited for is exactly 2.
		deliver("13800053009", "13800053000", "别人的消息");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("好的，七点见", row(list, 1, R.id.message));
		// Messages shown in the open chat are counted as read.
		assertEquals(0, EMChatManager.getInstance().getConversation("13800053001").getUnreadMsgCount());
		assertEquals(1, EMChatManager.getInstance().getConversation("13800053009").getAllMessages().size());
	}

	@Test
	@Config(shadows = PostedNotifications.class)
	public void incomingMessageNotifiesWithSenderNickname() throws Exception {
		PostedNotifications.posted.clear();
		signUp("13800053011", "小绿");
		login("13800053010", "阿青");
		// Kept as a controller so that newIntent can later replay the notification's content
		// intent into this same screen.
		ActivityController<ChartMainActivity> c = Robolectric.buildActivity(ChartMainActivity.class).setup();
		deliver("13800053011", "13800053010", "到楼下了[微笑]");
		waitFor(() -> !PostedNotifications.posted.isEmpty());
		Notification n = PostedNotifications.posted.get(0);
		// The ticker names the sender by the nickname given at sign-up rather than by phone, and
		// the bracketed emoticon code in the text is replaced.
		assertEquals("小绿: 到楼下了[表情]", n.tickerText.toString());
		// The shadow's own list is empty because the app cancels the notification after posting
		// it; only PostedNotifications still holds it.
		assertTrue(shadowOf((NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Replaying the content intent into the live main screen must leave the fragment tagged
		// tab1 visible.
		c.newIntent(open);
		waitFor(() -> true);
		assertFalse(c.get().getSupportFragmentManager().findFragmentByTag("tab1").isHidden());

		// A sender who never signed up produces the error toast and no new ticker: every recorded
		// notification has the first one's ticker.
		deliver("13800053019", "13800053010", "陌生人");
		waitFor(() -> "出错了".equals(toast()));
		for (Notification p : PostedNotifications.posted) // also those of main screens left by other tests
			assertEquals(n.tickerText, p.tickerText);
	}

	@Test
	public void invitationRaisesNewFriendsCountAndAcceptingMakesBothFriends() throws Exception {
		JSONObject b = signUp("13800053021", "小紫");
		UserEntity me = login("13800053020", "阿紫");
		ListView friends = friendsTab();
		// Before any invitation, the new-friends row shows an empty count.
		assertEquals("", row(friends, 0, R.id.time));
		EMContactManager.getInstance().deliverInvitation("13800053021", "我是小紫");
		// Two invitations: one from a signed-up user and one from a phone with no account.
		EMContactManager.getInstance().deliverInvitation("13800053029", "我是路人");
		View root = friends.getRootView();
		// Switching away and back refreshes the friends list, which then shows a count of 2.
		click(root, R.id.tab_home);
		click(root, R.id.tab_friends);
		assertEquals("2", row(friends, 0, R.id.time));

		friends.performItemClick(null, 0, 0);
		// Opening the new-friends entry resets its unread count in the application's contact list.
		assertEquals(0, CarpoolApplication.getInstance().getContactList().get("item_new_friends").getUnreadMsgCount());
		ListView list = (ListView) Robolectric.buildActivity(NewFriendsMsgActivity.class, nextStarted()).setup().get()
				.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// The newest invitation is listed first, so row 0 is the second one delivered and row 1 is
		// the first.
		assertEquals("13800053029我是路人", row(list, 0, R.id.name) + row(list, 0, R.id.reason));
		list.getAdapter().getView(1, null, list).findViewById(R.id.agree).performClick();
		waitFor(() -> "已添加为好友".equals(toast()));
		Button agree = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.agree);
		assertEquals("已同意", agree.getText().toString());
		assertFalse(agree.isEnabled());
		// Only the accepted inviter is recorded with the chat library, and the server then lists
		// each user as the other's friend.
		assertEquals(List.of("13800053021"), EMContactManager.getInstance().getAcceptedInvitations());
		JSONArray mine = api("IMUser/getFriendList?userid=" + me.getUserId()).getJSONArray("data");
		JSONArray theirs = api("IMUser/getFriendList?userid=" + b.getString("userid")).getJSONArray("data");
		assertEquals("小紫", mine.getJSONObject(0).getString("nickname"));
		// The friends tab shows the new friend only after a pull; it is at position 1 because
		// position 0 is the new-friends entry.
		pull(friends);
		assertEquals("小紫", row(friends, 1, R.id.name));
		assertEquals("阿紫", theirs.getJSONObject(0).getString("nickname"));

		// Accepting the invitation from the phone with no account shows the error toast, leaves
		// the button's text unchanged and adds no friend on the server.
		list.getAdapter().getView(0, null, list).findViewById(R.id.agree).performClick();
		waitFor(() -> "出错了".equals(toast()));
		assertEquals("同意", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.agree)).getText().toString());
		assertEquals(1, api("IMUser/getFriendList?userid=" + me.getUserId()).getJSONArray("data").length());
	}
}
