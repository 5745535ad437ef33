/*
 * Unit checks on helpers and views, each built directly on a bare Activity or on the screen it
 * belongs to. Touch is simulated with drag(), which sends down, two moves and up, then drains the
 * main looper so posted scrolls and callbacks run before asserting. Time-dependent DateTool
 * results are pinned by choosing a default time zone that puts the present moment at a given local
 * time, restoring the zone afterwards. Pixel tests use native graphics so drawn bitmaps hold real
 * pixels, and network checks use the test server named by the xidada.server property.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilin.xidada.adapter.DateAdpter1;
import com.telvilin.xidada.adapter.LuXianListAdapter;
import com.telvilin.xidada.adapter.TimeAdpter;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.bean.MCalendar;
import com.telvilin.xidada.bean.TimeBean;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.common.Constant;
import com.telvilin.xidada.image.ImageService;
import com.telvilin.xidada.net.HttpDownloader;
import com.telvilin.xidada.net.HttpUtil;
import com.telvilin.xidada.net.NetworkService;
import com.telvilin.xidada.sortlist.CartBrands;
import com.telvilin.xidada.sortlist.PinyinComparator;
import com.telvilin.xidada.utils.DateTool;
import com.telvilin.xidada.utils.StringHelper;
import com.telvilin.xidada.view.DashedLine;
import com.telvilin.xidada.view.DialogChooseTimeSF;
import com.telvilin.xidada.view.MyIcon;
import com.telvilin.xidada.view.PullToRefreshView;
import com.telvilin.xidada.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the screens rest on that their tests would not reach: StringHelper, DateTool, the brand
 * order, the calendar's month grid, a failed update download, the time wheels, the route rows,
 * pull to refresh, HttpUtil's list strings, the shared HTTP client, the close list, saving a
 * picture, and the time slots, map markers and dashed line.
 */
public class RulesTest extends AppTest {

	private static Activity screen() {
		// A plain Activity, used only as a Context and a theme for the views under test.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void stringHelperRules() {
		assertTrue(StringHelper.checkPhoneNumber("13800061001"));
		// Valid numbers are exactly 11 digits starting with 1: null, empty, a leading 2, 10 or 12
		// digits, a letter or a leading space all fail.
		for (String bad : new String[] { null, "", "23800061001", "1380006100", "138000610011", "1380006100a", " 13800061001" })
			assertFalse(bad, StringHelper.checkPhoneNumber(bad));
		assertTrue(StringHelper.isNull(null));
		assertTrue(StringHelper.isNull(" \t"));
		assertFalse(StringHelper.isNull(" a "));
		// The first two and last two characters are kept and the rest starred: 7 characters give 3
		// stars, 8 give 4.
		assertEquals("苏E***45", StringHelper.getCarNo("苏E12345"));
		assertEquals("苏A****45", StringHelper.getCarNo("苏AD12345"));
		assertEquals("", StringHelper.getCarNo(""));
		assertEquals("", StringHelper.getCarNo(null));
	}

	/** Runs DateTool at the given local time of day (a default zone whose offset puts now there). */
	private static String at(int hour, int minute, boolean today) {
		TimeZone saved = TimeZone.getDefault();
		long day = 24 * 3600000L, now = Calendar.getInstance().getTimeInMillis();
		// now % day is the UTC time of day; the offset moves it to hour:minute plus 30 seconds, so
		// a few seconds of run time stay within that minute. Example: UTC 01:00 and target 08:00
		// give 7 h 30 s.
		long offset = Math.floorMod((hour * 60 + minute) * 60000L + 30000 - now % day, day);
		// Shifts the offset into the half-day range either side of UTC: for target 23:45 at UTC
		// 01:00, 22 h 45 min 30 s becomes minus 1 h 14 min 30 s.
		if (offset >= day / 2)
			offset -= day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
		try {
			if (!today)
				return DateTool.nextHaftHour();
			// Reads the date in the same zone DateTool used, so the two halves of the string
			// agree.
			Calendar c = Calendar.getInstance();
			return c.get(Calendar.YEAR) + "," + (c.get(Calendar.MONTH) + 1) + "," + c.get(Calendar.DAY_OF_MONTH) + "="
					+ DateTool.getToday();
		} finally {
			// Restores the zone even when an assert fails, so later tests see the real one.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void dateToolRules() {
		// A time exactly on the hour still moves on to the next half hour, never staying on 08:00.
		assertEquals("08:30", at(8, 0, false));
		assertEquals("08:30", at(8, 10, false));
		assertEquals("09:00", at(8, 40, false));
		assertEquals("13:00", at(12, 59, false));
		// 23:45 wraps to 00:00.
		assertEquals("00:00", at(23, 45, false));
		String[] t = at(23, 45, true).split("=");
		assertEquals(t[0].replace(',', '-'), t[1]);
		// Year, then month and day without zero padding.
		assertTrue(t[1], t[1].matches("\\d{4}-[1-9]\\d?-[1-9]\\d?"));
	}

	private static CartBrands brand(String name, String letter) {
		CartBrands b = new CartBrands();
		b.setBrandname(name);
		b.setFirstletter(letter);
		return b;
	}

	@Test
	public void brandListPutsAtFirstAndHashLast() {
		// ChooseBrandActivity sorts the server's brands this way: "@" (hot) first, "#" (others) last
		List<CartBrands> list = new ArrayList<CartBrands>(Arrays.asList(brand("其他1", "#"), brand("大众", "D"),
				brand("热门1", "@"), brand("奥迪", "A"), brand("其他2", "#"), brand("本田", "B"), brand("热门2", "@")));
		// "@" sorts before every letter and "#" after, and each is equal to itself, so the hot and
		// other groups keep their list order under the stable sort.
		Collections.sort(list, new PinyinComparator());
		StringBuilder letters = new StringBuilder();
		for (CartBrands b : list)
			letters.append(b.getFirstletter());
		assertEquals("@@ABD##", letters.toString());
		assertEquals(0, new PinyinComparator().compare(brand("热门1", "@"), brand("热门2", "@")));
		assertEquals(0, new PinyinComparator().compare(brand("其他1", "#"), brand("其他2", "#")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void slotsMarkersAndDashedLineDrawTheirOwn() {
		Activity a = screen();
		ArrayList<TimeBean> slots = new ArrayList<TimeBean>();
		for (String bookable : new String[] { "1", "0" }) {
			TimeBean t = new TimeBean();
			t.setAtime("08:00-09:00");
			t.setIsappointment(bookable);
			t.setResidueappointment("2");
			slots.add(t);
		}
		TimeAdpter times = new TimeAdpter(a, new TextView(a), slots);
		View row = times.getView(0, null, null);
		// The row built for bookable slot 0 is recycled for full slot 1, and its background must
		// come back to white.
		times.getView(1, row, null); // the highlighted view recycled for a full slot
		assertEquals(a.getResources().getColor(R.color.white), ((ColorDrawable) row.findViewById(R.id.rela).getBackground()).getColor());

		Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.qidian);
		MyIcon start = new MyIcon(a, 1);
		// Type 2 is only built, to show its constructor does not fail.
		new MyIcon(a, 2);
		start.layout(0, 0, icon.getWidth(), icon.getHeight());
		Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		start.draw(new Canvas(drawn));
		assertTrue("the start marker keeps its icon", drawn.sameAs(icon));

		DashedLine line = new DashedLine(a, null);
		line.layout(0, 0, 100, 6);
		Bitmap dashes = Bitmap.createBitmap(100, 6, Bitmap.Config.ARGB_8888);
		line.draw(new Canvas(dashes));
		// A column counts as inked if any of its 6 pixels is non-zero; a dashed line must ink
		// between 20 and 80 of the 100 columns.
		int inked = 0; // columns with ink
		for (int x = 0; x < 100; x++) {
			int ink = 0;
			for (int y = 0; y < 6; y++)
				ink |= dashes.getPixel(x, y);
			inked += ink != 0 ? 1 : 0;
		}
		assertTrue("dashes and gaps: " + inked, inked > 20 && inked < 80);
	}

	@Test
	public void chooseDateMonthGrid() {
		ChooseDateActivity a = Robolectric.buildActivity(ChooseDateActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.griddate);
		TextView title = (TextView) a.findViewById(R.id.textview);
		DateAdpter1 ad = (DateAdpter1) grid.getAdapter();
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_MONTH);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
		// 49 cells: 7 weekday heads and 42 day cells, six weeks.
		assertEquals(49, ad.getCount());
		assertEquals("日", ad.mCalendar[0].getHAO());
		assertEquals("六", ad.mCalendar[6].getHAO());
		now.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday and the heads start on Sunday, so a month starting on a
		// Wednesday (4) puts day 1 at cell 10.
		int first = 7 + now.get(Calendar.DAY_OF_WEEK) - 1;
		assertNull(ad.mCalendar[first - 1].getHAO());
		assertEquals("1", ad.mCalendar[first].getHAO());
		// days before today cannot be picked, today and later can
		assertEquals(1, ad.mCalendar[first + today - 1].getFlag());
		if (today > 1)
			assertEquals(0, ad.mCalendar[first + today - 2].getFlag());
		a.findViewById(R.id.left).performClick();
		for (MCalendar c : ad.mCalendar)
			assertEquals(0, c.getFlag());
		// forward through a new year to a leap February: 29 days, all pickable
		int years = 0;
		// A year divisible by 4 is reached within four years of Februaries, and counting Januaries
		// proves the title crossed a new year.
		while (true) {
			a.findViewById(R.id.right).performClick();
			String[] ym = title.getText().toString().split("[年月]");
			if (ym[1].equals("1"))
				years++;
			if (ym[1].equals("2") && Integer.parseInt(ym[0]) % 4 == 0) {
				assertEquals(Integer.parseInt(ym[0]), ad.year);
				break;
			}
		}
		assertTrue(years > 0);
		// Month index 1 is February; day 1 of it sets the start cell again.
		now.set(ad.year, 1, 1);
		first = 7 + now.get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals("29", ad.mCalendar[first + 28].getHAO());
		assertNull(ad.mCalendar[first + 29].getHAO());
		assertEquals(1, ad.mCalendar[first + 28].getFlag());
		// pick the 15th and finish
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(first + 14).findViewById(R.id.rela).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.wc).performClick();
		assertEquals(ad.year + "-2-15", shadowOf(a).getResultIntent().getStringExtra("date"));
	}

	@Test
	public void failedUpdateDownloadReportsFalse() {
		// the success path (install intent) is HomeMapTest's; a file the server lacks ends in false
		Activity a = screen();
		Boolean[] result = new Boolean[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only message 7 carries the outcome, as the boolean under downVersion.
				if (msg.what == 7)
					result[0] = msg.getData().getBoolean("downVersion");
			}
		};
		// A file that does not exist on the test server; start() runs the download off the main
		// thread.
		new HttpDownloader(handler, a, new ProgressDialog(a), System.getProperty("xidada.server") + "/files/app-9.9.apk").start();
		waitFor(() -> result[0] != null);
		assertFalse(result[0]);
	}

	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// All events keep x at 20; a positive dy drags down, and the move halfway keeps the motion
		// gradual.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 100 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 100 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timeWheelsFollowTheDrag() {
		Activity a = screen();
		DialogChooseTimeSF.showDialog(a, v -> { }, 1).show();
		shadowOf(Looper.getMainLooper()).idle();
		WheelView hours = DialogChooseTimeSF.time1, minutes = DialogChooseTimeSF.time2;
		assertEquals("08", DialogChooseTimeSF.names1[hours.getCurrentItem()]);
		assertEquals("30", DialogChooseTimeSF.names2[minutes.getCurrentItem()]);
		// One wheel item is 40 dp tall.
		float item = 40 * a.getResources().getDisplayMetrics().density;
		// Two and a half items up moves two items, 08 to 10.
		drag(hours, -2.5f * item); // up: later items, whole items only
		assertEquals("10", DialogChooseTimeSF.names1[hours.getCurrentItem()]);
		drag(minutes, 1.2f * item); // down: earlier
		// One step of 5 minutes down, 30 to 25.
		assertEquals("25", DialogChooseTimeSF.names2[minutes.getCurrentItem()]);
		drag(hours, 0.6f * item); // less than an item: stays
		assertEquals("10", DialogChooseTimeSF.names1[hours.getCurrentItem()]);
		drag(hours, 30 * item);
		// A drag far past the top stops at the first item instead of wrapping.
		assertEquals(0, hours.getCurrentItem());
		drag(minutes, -30 * item);
		// A drag far past the end stops at the last minute item, 55.
		assertEquals("55", DialogChooseTimeSF.names2[minutes.getCurrentItem()]);
	}

	private static LocalBean place(String name) {
		LocalBean b = new LocalBean();
		b.setLocation(name);
		return b;
	}

	@Test
	public void routeRowsStartWaypointsEnd() {
		Activity a = screen();
		ListView parent = new ListView(a);
		LuXianListAdapter ad = new LuXianListAdapter(a, new ArrayList<LocalBean>(Arrays.asList(place("观前街"), place("苏州站"))),
				place("园区湖东"), place("虎丘"));
		String[] names = { "园区湖东", "观前街", "苏州站", "虎丘" };
		int[] marks = { R.drawable.qidian, R.drawable.tujingdian, R.drawable.tujingdian, R.drawable.zhongdian };
		// Two waypoints plus the start and end make 4 rows.
		assertEquals(4, ad.getCount());
		View row = null;
		for (int i = 0; i < 4; i++) {
			// Reusing a waypoint's view for the end row checks that the row's mark is always
			// reset.
			row = ad.getView(i, i == 3 ? row : null, parent); // the last row reuses a waypoint's view
			assertEquals(names[i], ((TextView) row.findViewById(R.id.address)).getText().toString());
			assertEquals(marks[i], shadowOf(((ImageView) row.findViewById(R.id.mark)).getDrawable()).getCreatedFromResId());
		}
		ad = new LuXianListAdapter(a, new ArrayList<LocalBean>(), place("园区湖东"), place("虎丘"));
		// With no waypoints, only the start and end rows remain.
		assertEquals(2, ad.getCount());
		row = ad.getView(1, null, parent);
		assertEquals("虎丘", ((TextView) row.findViewById(R.id.address)).getText().toString());
		assertEquals(R.drawable.zhongdian, shadowOf(((ImageView) row.findViewById(R.id.mark)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pullToRefreshCallbacks() {
		Activity a = screen();
		View root = a.getLayoutInflater().inflate(R.layout.activity_my_friends, null);
		a.setContentView(root);
		PullToRefreshView pull = (PullToRefreshView) root.findViewById(R.id.fmain_pull_refresh_view);
		ListView list = (ListView) root.findViewById(R.id.flist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++)
			rows.add("好友" + i);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, rows));
		int[] calls = new int[2];
		pull.setOnHeaderRefreshListener(v -> calls[0]++);
		pull.setOnFooterRefreshListener(v -> calls[1]++);
		layout(root);
		View header = pull.getChildAt(0), footer = pull.getChildAt(2);
		// The header is hidden by a negative top margin, so h is its height.
		int h = -((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin;
		assertTrue(h > 0);

		drag(pull, h / 2f); // short pull: no refresh
		// Dragging up while the list is not at its end scrolls the list and calls nothing.
		drag(pull, -2 * h); // pull up away from the end: the list scrolls
		assertEquals(0, calls[0] + calls[1]);
		list.setSelection(0);
		layout(root);
		drag(pull, 2 * h);
		assertEquals(1, calls[0]);
		// During a refresh the header is fully shown, with a top margin of 0.
		assertEquals(0, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
		drag(pull, 2 * h); // no second refresh while one runs
		assertEquals(1, calls[0]);
		pull.onHeaderRefreshComplete();
		// Completing the refresh hides the header again at minus h.
		assertEquals(-h, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);

		list.setSelection(rows.size() - 1);
		layout(root);
		// The footer refresh needs the last row in view.
		assertEquals(rows.size() - 1, list.getLastVisiblePosition());
		drag(pull, -2 * h);
		assertEquals(1, calls[1]);
		assertEquals(View.VISIBLE, footer.getVisibility());
		pull.onFooterRefreshComplete();
		assertEquals(View.GONE, footer.getVisibility());
		// The footer pull leaves the header's count unchanged.
		assertEquals(1, calls[0]);
	}

	private static void layout(View root) {
		// Exact 480 by 800 sizes, so the layout is the same on every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listStringWithEmptyElements() {
		// The outer items are separated by commas and the inner ones by semicolons; an empty inner
		// item stays as "", while the empty outer item between ",," is dropped.
		assertArrayEquals(new String[][] { { "a", "", "b" }, { "c" } },
				HttpUtil.praseStr2StrArray("[{\"a\";;\"b\"},,{\"c\"}]"));
	}

	@Test
	public void sharedClientGetsItsConnectionsBack() {
		// more calls to one host than the client's connections per route
		NetworkService ns = NetworkService.getNetworkService();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ns.getThreadPool();
		long done = pool.getCompletedTaskCount();
		for (int i = 0; i < 3; i++)
			ns.get(System.getProperty("xidada.server") + "/apiv2/dachexing/appns/launch");
		// If a call kept its connection, the later calls would block and the completed count would
		// never reach done + 3.
		waitFor(() -> pool.getCompletedTaskCount() == done + 3);
	}

	/**
	 * Counts finish() calls so the test can see how often exitClose finished each activity.
	 */
	public static class Counted extends BaseActivity {
		int finishes;

		@Override
		public void finish() {
			finishes++;
			super.finish();
		}
	}

	@Test
	public void exitCloseFinishesOpenActivitiesOnce() {
		ActivityController<Counted> gone = Robolectric.buildActivity(Counted.class).setup();
		Constant.addClose(gone.get());
		// This one leaves by its own finish and is destroyed before exitClose runs.
		gone.get().finish(); // left normally
		gone.pause().stop().destroy();
		Counted open = Robolectric.buildActivity(Counted.class).setup().get();
		Constant.addClose(open);
		Constant.exitClose();
		Constant.exitClose();
		assertEquals(1, gone.get().finishes);
		// The destroyed activity is not finished a second time, and the open one is finished once
		// across two exitClose calls.
		assertEquals(1, open.finishes);
	}

	@Test
	public void pictureSavedIntoNewFolders() {
		// pics/head does not exist yet in the cache dir, so saving must create both folders.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics/head");
		ImageService.saveBitmapToSDCard(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir.getPath(), "a.jpg");
		assertTrue(new File(dir, "a.jpg").length() > 0);
	}
}
