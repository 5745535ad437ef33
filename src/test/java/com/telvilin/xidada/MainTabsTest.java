/*
 * Checks ChartMainActivity's tab switching. Each tab is a fragment tagged tab0 to tab2, and only
 * one is shown at a time. Without a user, the friends tab, the me tab, head, chart and a new
 * intent each start LoginActivity while home stays shown. After login, head shows the me tab, and
 * chart restarts the main screen as a new task that then shows friends.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The tab rules of ChartMainActivity. */
public class MainTabsTest extends AppTest {
	/**
	 * Fragments are found by tag "tab" plus the index, so index 0 looks up tab0.
	 */
	private static Fragment tab(ChartMainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag("tab" + i);
	}

	/**
	 * Exactly the shown index must be added and not hidden; a fragment never created counts as not
	 * shown.
	 */
	private static void assertShown(ChartMainActivity main, int shown) {
		for (int i = 0; i < 3; i++) {
			Fragment f = tab(main, i);
			assertEquals("tab" + i, i == shown, f != null && f.isAdded() && !f.isHidden());
		}
	}

	@Test
	public void friendsAndMeNeedUserNewIntentShowsFriendsHeadShowsMe() throws Exception {
		ActivityController<ChartMainActivity> c = Robolectric.buildActivity(ChartMainActivity.class).setup();
		ChartMainActivity main = c.get();
		View root = main.getWindow().getDecorView();
		for (int id : new int[] { R.id.tab_friends, R.id.tab_me, R.id.head, R.id.chart }) {
			click(root, id);
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		// A new intent while logged out also redirects to login.
		c.newIntent(new Intent(main, ChartMainActivity.class));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertShown(main, ChartMainActivity.HOME);

		login("13800050001", "阿明");
		c.pause().resume();
		click(root, R.id.head);
		assertShown(main, ChartMainActivity.ME);
		click(root, R.id.tab_home);
		click(root, R.id.chart);
		Intent chat = nextStarted();
		assertEquals(ChartMainActivity.class.getName(), chat.getComponent().getClassName());
		// chart starts the main screen itself with FLAG_ACTIVITY_NEW_TASK; delivering that intent
		// through newIntent is what switches the screen to friends.
		assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		c.newIntent(chat);
		waitFor(() -> true);
		assertShown(main, ChartMainActivity.FRIENDS);
	}
}
