/*
 * Base class for the app's Robolectric tests. The static block starts one stub server per JVM
 * unless a server address is already set. Each test begins with no stored user or contacts, and
 * ends only when the AsyncTask pool is idle. waitFor bridges the app's background threads and the
 * paused main looper by idling the looper until a condition holds. The other helpers call the
 * server directly, log in through the real screen, stub content providers and shorten view
 * lookups.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.UserService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared harness: the stub server on 127.0.0.1 (ServerIP points at it through xidada.server and
 * xidada.about), a clean local store before each test, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		// When a run sets xidada.server itself, no stub server is started and that address is
		// used.
		if (System.getProperty("xidada.server") == null) {
			System.setProperty("xidada.server", StubServer.start(0, null).baseUrl());
			// The about page goes to the same server.
			System.setProperty("xidada.about", System.getProperty("xidada.server"));
		}
	}

	@Before
	public void cleanStore() {
		// Clearing local storage first keeps a login or contact list from an earlier test out of
		// this one.
		UserService.deleUser();
		ContactService.deleContacts();
	}

	/** Lets the requests a test leaves under way end in that test, not in the next one's set-up. */
	@After
	public void endRequests() {
		// The cast gives access to the active count and the queue. Checking both covers tasks that
		// are running and tasks not yet started.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Idles the main looper until the condition holds (the app's AsyncTasks run on real threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// A 15-second deadline. Once it passes with the condition still false, assertTrue fails
		// the test.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Idling first delivers callbacks that background tasks have already posted, so
				// the condition sees their results.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition, or an interrupt during the sleep, become
			// AssertionErrors, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** A GET on the stub server's API, the way a second phone would call it. */
	public static JSONObject api(String pathAndQuery) {
		try {
			// Every call goes under the same API prefix. The body is read as UTF-8 and must be a
			// JSON object.
			URL url = new URL(System.getProperty("xidada.server") + "/apiv2/dachexing/" + pathAndQuery);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a mobile on the server (password "123456") and returns its user object. */
	public static JSONObject signUp(String mobile, String nickname) throws Exception {
		// Registration takes two steps. Step 1 sends the code the stub recorded for the number.
		// Step 2 sets the fixed password and the URL-encoded nickname.
		api("Org/sendsms?mobile=" + mobile);
		api("User/registcarp?step=1&mobile=" + mobile + "&sms_verify=" + StubServer.sms(mobile));
		return api("User/registcarp?step=2&mobile=" + mobile + "&password=123456&password1=123456&sex=1&nickname="
				+ java.net.URLEncoder.encode(nickname, "UTF-8")).getJSONObject("data");
	}

	/** Registers the mobile and logs in through LoginActivity. */
	public static UserEntity login(String mobile, String nickname) throws Exception {
		signUp(mobile, nickname);
		// Logging in through the real screen makes the app store the user exactly as it does in
		// use.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.phone, mobile);
		type(a, R.id.pass, "123456");
		a.findViewById(R.id.login).performClick();
		// Waits for both the saved user and the login screen finishing.
		waitFor(() -> UserService.getUser() != null && a.isFinishing());
		return UserService.getUser();
	}

	/** A gallery picture whose row is gone: the query of its content URI answers no rows. */
	public static Uri gonePicture(Activity a) {
		// The path matches no real row; only the cursor stubbed below answers it.
		Uri uri = Uri.parse("content://gallery/images/404");
		// moveToFirst reports no rows, and getString throws the out-of-bounds error for position
		// -1 of 0 rows, as reading an empty cursor does.
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() { return false; }

			@Override
			public int getColumnIndex(String column) { return 0; }

			@Override
			public String getString(int column) { throw new CursorIndexOutOfBoundsException(-1, 0); }

			@Override
			public void close() {}
		});
		return uri;
	}

	/** The device's media scanner, which a camera intent with a file as its output asks for the file's URI. */
	public static void mediaScanner() {
		// Only call does any work: it answers any path with that file's URI under EXTRA_STREAM.
		// The other methods are empty.
		ContentProvider scanner = new ContentProvider() {
			@Override
			public Bundle call(String method, String path, Bundle extras) {
				Bundle b = new Bundle();
				b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return b;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		// Registered under the media authority, so calls to that authority reach this provider.
		info.authority = "media";
		scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", scanner);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void press(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	public static void press(Dialog d, int id) {
		click(d.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the test checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call removes the intent it returns, so repeated calls walk the started activities in
	 * order. It returns null when none is left.
	 */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The text of the most recent toast, or null when none has been shown.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
