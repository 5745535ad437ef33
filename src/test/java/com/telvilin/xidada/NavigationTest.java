/*
 * Drives the navigator screen that a driver post's detail opens with its map button; the screen
 * lists the start, the via points and the end as text. The tap helper turns a coordinate into
 * screen pixels through the map's projection and sends a down and up touch pair to the map, so a
 * picker on that map sees a real tap. The test checks three things. Backing out of a picker drops
 * the tapped point. Confirming a via point adds it as the next numbered waypoint. Picking an end
 * replaces only the end line.
 */
package com.telvilin.xidada;

import static com.baidu.navisdk.R.id.*;
import static com.telvilin.xidada.PublishTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

/**
 * Navigation: the detail's map button opens the navigator with the post's start, waypoint
 * and end; picking a via point or a new end on its map (u_2) changes the route, back leaves it.
 */
public class NavigationTest extends AppTest {
	/**
	 * The point tapped twice in the test: once for the via pick that is abandoned, once for the
	 * via point that is confirmed.
	 */
	static final LatLng MUSEUM = new LatLng(31.3230, 120.6262);

	/** A single tap on the navigator's map at the place. */
	static void tap(BNavigatorActivity nav, LatLng at) {
		// The map's id comes from the navigation SDK's resources, which are statically imported,
		// not from the app's own R.
		MapView map = nav.findViewById(nsdk_navi_map);
		// The projection gives the pixel where the map currently draws the coordinate, so the tap
		// lands on that place whatever the zoom and centre are.
		Point p = map.getMap().getProjection().toScreenLocation(at);
		// The touch events go to the map's first child rather than to the MapView wrapper.
		View surface = map.getChildAt(0);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// The up event comes 50 ms after the down at the same pixel, so the pair reads as a tap,
		// not as a drag.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// The condition is already true, so this call only lets waitFor process its pending work
		// before the caller presses the next button.
		waitFor(() -> true);
	}

	@Test
	public void pickViaAndEndPoints() throws Exception {
		// A one-element array used as an out parameter: driverPost returns the poster and stores
		// the new post's id here.
		String[] id = new String[1];
		PostDetailTest.driverPost("13800023001", id);
		press(PostDetailTest.detail(id[0]), R.id.checkmap);
		BNavigatorActivity nav = open(BNavigatorActivity.class, nextStarted());
		// Every line ends with a newline and waypoints are numbered from 1; only the end line,
		// added at each assert, has no trailing newline.
		String route = "起点：苏州市吴中区星明街\n途经点1：途经点1\n";
		assertEquals(route + "终点：苏州市姑苏区东北街178号", text(nav, nsdk_navi_points));

		// a tapped point, then back: the route stays
		press(nav, nsdk_btn_pick_via);
		assertEquals("选择途经点", text(nav, pickpoint_title_tv));
		tap(nav, MUSEUM);
		press(nav, btn_pickpoint_back);
		// Leaving the picker without confirming leaves the list unchanged, so the tapped point was
		// not added.
		assertEquals(route + "终点：苏州市姑苏区东北街178号", text(nav, nsdk_navi_points));

		// a via point before the end, then a new end
		press(nav, nsdk_btn_pick_via);
		tap(nav, MUSEUM);
		press(nav, btn_confirm_pickpoint);
		// Confirming appends the tapped point as waypoint 2 after the existing one, so the
		// expected text grows rather than being rebuilt.
		route += "途经点2：姑苏区东北街204号附近\n";
		assertEquals(route + "终点：苏州市姑苏区东北街178号", text(nav, nsdk_navi_points));
		press(nav, nsdk_btn_pick_end);
		assertEquals("选择终点", text(nav, pickpoint_title_tv));
		tap(nav, HUQIU);
		press(nav, btn_confirm_pickpoint);
		// A new end replaces only the last line; both waypoints stay.
		assertEquals(route + "终点：姑苏区虎丘山门内8号附近", text(nav, nsdk_navi_points));

		// back first closes the picker, then the navigator
		nav.onBackPressed();
		// isFinishing is still false, so the first back press was used up by the picker.
		assertFalse(nav.isFinishing());
		nav.onBackPressed();
		assertTrue(nav.isFinishing());
	}
}
