/*
 * Robolectric tests of adding friends against the stub server, checking both the screens and the
 * stored contacts. importBook fakes the contacts provider, runs the import from
 * AddFriends1Activity through any permission step and opens AddFriends2Activity on the intent it
 * sends. The tests then read list rows through FriendsTest's helpers. Each test first signs up
 * other numbers so the server has users to match, and then logs in as the phone's owner.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.FriendsTest.contact;
import static com.telvilin.xidada.FriendsTest.row;
import static com.telvilin.xidada.FriendsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.telvilin.xidada.service.ServerIP;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Adding friends from the phone's contacts and by mobile number. */
public class AddFriendsTest extends AppTest {
	/**
	 * Puts rows (name, number) in the phone's contacts, taps "from phone contacts" (allowing the
	 * permission when asked) and returns AddFriends2Activity's list once the server has matched them.
	 */
	private static ListView importBook(Object[][] rows) {
		// The cursor holds exactly the given rows, read through the two column names set below.
		RoboCursor book = new RoboCursor();
		book.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
		book.setResults(rows);
		// Every query of the phone-contacts URI now answers with this cursor, so the import reads
		// these rows.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, book);
		AddFriends1Activity a = Robolectric.buildActivity(AddFriends1Activity.class).setup().get();
		click(a.getWindow().getDecorView(), R.id.fromcontacts);
		String[] perm = { Manifest.permission.READ_CONTACTS };
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		// When the activity asks for the permission, the test checks that it asked for contacts,
		// consumes the permission screen it started, grants the permission and replays the result.
		// When it does not ask, the import has already gone ahead.
		if (asked != null) {
			assertEquals(perm[0], asked.requestedPermissions[0]);
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
			a.onRequestPermissionsResult(asked.requestCode, perm, new int[] { PackageManager.PERMISSION_GRANTED });
		}
		// Any permission screen has been consumed above, so the next started activity must be the
		// match list.
		Intent next = nextStarted();
		assertEquals(AddFriends2Activity.class.getName(), next.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(AddFriends2Activity.class, next).setup().get().findViewById(R.id.contact);
		// The list gets its adapter only after the server's match reply has been handled on the
		// main looper.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void contactsImportedMatchedRequestedAndInvited() throws Exception {
		signUp("13800052001", "小蓝");
		signUp("13800052002", "小灰");
		login("13800052000", "阿蓝");
		// The rows cover a formatted number, a number the server does not know, a contact with no
		// name and one with no number.
		ListView list = importBook(new Object[][] { { "蓝蓝", "138-0005-2001" }, { "邻居", "13800052099" },
				{ null, "13800052002" }, { "空号", null } });
		// The dashed number is stored under its bare digits, and the nameless contact takes its
		// number as its name.
		assertEquals("蓝蓝", contact("13800052001").getName());
		assertEquals("13800052002", contact("13800052002").getName());
		// Numbers registered on the server get status 2, and the unknown one gets status 1.
		assertEquals(2, (int) contact("13800052001").getStatus());
		assertEquals(2, (int) contact("13800052002").getStatus());
		assertEquals(1, (int) contact("13800052099").getStatus());
		// Three rows: two users to add and one number to invite. The row with no number appears
		// nowhere.
		assertEquals(3, list.getAdapter().getCount());
		// The first row of each group is read together with its count label.
		assertEquals("2个好友待添加小蓝", row(list, 0, R.id.tjnum) + row(list, 0, R.id.tjname));
		assertEquals("小灰", row(list, 1, R.id.tjname));
		assertEquals("1个好友可邀请邻居", row(list, 2, R.id.yqnum) + row(list, 2, R.id.yqname));

		TextView agree = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.agree);
		agree.performClick();
		// The friend request is sent only after ok in the confirm dialog. waitFor then covers the
		// server round trip that relabels the button.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> "已添加".equals(agree.getText().toString()));
		// The chat contact manager records exactly one request, to the first number, with a
		// greeting built from the nickname.
		assertEquals("我是阿蓝...", EMContactManager.getInstance().getSentRequests().get("13800052001"));
		assertEquals(1, EMContactManager.getInstance().getSentRequests().size());

		// The invite button starts an SMS view addressed to the unknown number, with a body that
		// carries the user's own number.
		list.getAdapter().getView(2, null, list).findViewById(R.id.yaoqing).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:13800052099", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("我的搭搭号:13800052000"));
	}

	@Test
	public void reimportKeepsStatusesAndSendsOnlyNewNumbers() throws Exception {
		signUp("13800052011", "小棕");
		signUp("13800052012", "小粉");
		login("13800052010", "阿棕");
		// The first import stores both contacts. The second renames one contact and adds a newly
		// registered number.
		importBook(new Object[][] { { "棕", "13800052011" }, { "邻居", "13800052098" } });
		ListView list = importBook(new Object[][] { { "棕", "13800052011" }, { "老邻居", "13800052098" }, { "粉", "13800052012" } });
		// Statuses from the first import are kept, while the new name replaces the old one.
		assertEquals(2, (int) contact("13800052011").getStatus());
		assertEquals("老邻居", contact("13800052098").getName());
		assertEquals(1, (int) contact("13800052098").getStatus());
		assertEquals(2, (int) contact("13800052012").getStatus());
		// Two rows: the newly found user to add and the neighbour to invite. The user matched in
		// the first import is not listed again.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小粉", row(list, 0, R.id.tjname));
		assertEquals("老邻居", row(list, 1, R.id.yqname));
	}

	@Test
	public void unreadableMatchReplySaysSo() throws Exception {
		login("13800052040", "阿东");
		String url = ServerIP.GETCONTACT;
		// The match URL is pointed at a page that is not the JSON reply. The finally block
		// restores it so later tests reach the real endpoint.
		ServerIP.GETCONTACT = ServerIP.IPSERVICE + "/public/xidada/index.html";
		try {
			// Built without an intent; only its request on start and the failure toast matter
			// here.
			Robolectric.buildActivity(AddFriends2Activity.class).setup();
			waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
		} finally {
			ServerIP.GETCONTACT = url;
		}
	}

	@Test
	public void searchByMobileRefusesBadAndUnknownNumbers() throws Exception {
		login("13800052020", "阿搜");
		AddFriends1Activity a = Robolectric.buildActivity(AddFriends1Activity.class).setup().get();
		click(a.getWindow().getDecorView(), R.id.byphone);
		AddFriend3Activity s = Robolectric.buildActivity(AddFriend3Activity.class, nextStarted()).setup().get();
		View root = s.getWindow().getDecorView();
		// Kept so the test can show that a bad number opens no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		// Ten digits are refused before any request, so only a toast appears.
		type(s, R.id.content, "1380005202");
		click(root, R.id.confirm);
		assertEquals("请输入正确的手机号", toast());
		assertSame(before, ShadowDialog.getLatestDialog());
		// A well-formed but unregistered number reaches the server, which answers that the user
		// does not exist. No further screen opens.
		type(s, R.id.content, "13800052029");
		click(root, R.id.confirm);
		waitFor(() -> "该用户不存在".equals(toast()));
		assertNull(started());
	}
}
