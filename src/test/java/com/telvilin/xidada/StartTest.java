/*
 * Each test builds WelcomeActivity with Robolectric and takes the Intent it starts next. show()
 * then builds the activity that Intent names and renders its window into a 480x800 bitmap. Both
 * tests read the launch counter "count" from the preferences file that getPrefs() names.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher's splash leads to the guide on a first run
 * and to the main screen on later runs. Prints each screen reached and saves a PNG of it in target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
	private Intent launch() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A lambda cannot assign a local variable, so each nextStarted() result is kept in this
		// one-element array and read back after waitFor returns.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	private Activity show(Intent intent, String png) throws Exception {
		// The class comes from the Intent's component name, so whichever screen the splash chose
		// is built; asSubclass throws ClassCastException if that class is not an Activity.
		Activity a = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		waitFor(() -> true);
		View root = a.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at the bitmap's size, since without a
		// layout pass it has zero size and draws nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target/ does not exist.
		try (FileOutputStream out = new FileOutputStream("target/" + png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("reached: " + a.getClass().getSimpleName() + " (target/" + png + ")");
		return a;
	}

	@Test
	public void firstRunShowsGuideThenMainScreen() throws Exception {
		Activity guide = show(launch(), "start-first-run.png");
		assertEquals(LeaderActivity.class, guide.getClass());
		// The second launch is only expected to pick ChartMainActivity once the first launch has
		// written count 1.
		waitFor(() -> getPrefs().getInt("count", 0) == 1);
		assertEquals(ChartMainActivity.class.getName(), launch().getComponent().getClassName());
		guide.findViewById(R.id.start).performClick();
		assertEquals(ChartMainActivity.class, show(nextStarted(), "start-main.png").getClass());
	}

	@Test
	public void splashOnRecentAndroidStartedTwiceLaunchesOnce() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		// setup() runs onStart once and restart().start() runs it again, so the asserts below
		// check that two starts still give one launch and a count of 1.
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().restart().start().resume();
		long end = System.currentTimeMillis() + 5500; // past the splash wait of the last onStart
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, getPrefs().getInt("count", 0));
		assertEquals(LeaderActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	private android.content.SharedPreferences getPrefs() {
		// The name carries the app's version name, so it must match the file the app writes, or
		// getInt falls back to 0.
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"xdd" + CarpoolApplication.getInstance().getVersionName(), android.content.Context.MODE_PRIVATE);
	}
}
