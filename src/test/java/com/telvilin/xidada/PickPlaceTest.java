/*
 * Exercises the place picker LocalActivity as the route search screen opens it. The picker
 * returns, in its result intent, the address, city, province and coordinates of the map centre or
 * of a search hit. FindRouteTest's helpers build the search screen at a located fix and move a
 * picker's map to a centre with a known address. Results are handed back by hand with
 * receiveResult. The first test covers the start and the end, including a picker that goes through
 * its lifecycle, the locate button and the nested address search; the second covers a fix that has
 * no address.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.FindRouteTest.centre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.telvilin.xidada.adapter.SearchAddrAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Picking a place with LocalActivity, by the map centre, locating and searching. */
public class PickPlaceTest extends AppTest {
	@Test
	public void mapCentreOrSearchReturnsThePlace() throws Exception {
		FindRouteActivity find = FindRouteTest.findRoute(31.319, 120.678);

		// start: the map dragged to another city, its centre's address returned
		press(find, R.id.start);
		Intent pick = nextStarted();
		// The type extra tells the picker which field it fills: 1 for the start; 0 is only the
		// default used if the extra is missing.
		assertEquals(1, pick.getIntExtra("type", 0));
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, pick).setup().get();
		// Before any move, the picker shows the address of the fix passed to findRoute.
		waitFor(() -> "工业园区苏惠路88号".equals(text(local, R.id.showAddr)));
		centre(local, 31.231, 121.474, "上海市黄浦区人民大道200号");
		press(local, R.id.sure);
		assertTrue(local.isFinishing());
		Intent place = shadowOf(local).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
		// The returned address drops the city prefix that the picker's label shows; the caller
		// joins city and address again for its start field.
		assertEquals("黄浦区人民大道200号", place.getStringExtra("address"));
		assertEquals("上海市", place.getStringExtra("city"));
		assertEquals("上海市", place.getStringExtra("province"));
		// Coordinates travel as strings; they are parsed here and must be within 0.001 of the
		// chosen centre.
		assertEquals(31.231, Double.parseDouble(place.getStringExtra("latitude")), 0.001);
		assertEquals(121.474, Double.parseDouble(place.getStringExtra("longitude")), 0.001);
		shadowOf(find).receiveResult(pick, Activity.RESULT_OK, place);
		assertEquals("上海市黄浦区人民大道200号", text(find, R.id.start));

		// end: left and come back to, moved away, located back, then found by search
		press(find, R.id.end);
		Intent pick2 = nextStarted();
		// The picker is paused, stopped and restarted before it is used, so its map and address
		// must survive that cycle.
		LocalActivity local2 = Robolectric.buildActivity(LocalActivity.class, pick2).setup().pause().stop().restart()
				.start().resume().get();
		centre(local2, 31.3243, 120.6282, "姑苏区东北街178号");
		press(local2, R.id.locate);
		assertEquals("正在定位......", toast());
		// Locate moves the map back to the fix, so the fix's address shows again.
		waitFor(() -> "工业园区苏惠路88号".equals(text(local2, R.id.showAddr)));
		press(local2, R.id.txtsearch);
		Intent searchIntent = nextStarted();
		SearchMapAddrActivity search = Robolectric.buildActivity(SearchMapAddrActivity.class, searchIntent).setup().get();
		press(search, R.id.searchbtn);
		// Searching with an empty keyword only shows a toast.
		assertEquals("请输入地址", toast());
		type(search, R.id.keyword, "博物馆");
		press(search, R.id.searchbtn);
		ListView list = (ListView) search.findViewById(R.id.addrlist);
		SearchAddrAdapter adapter = (SearchAddrAdapter) list.getAdapter();
		// The adapter fills asynchronously; the wait ends when it holds exactly one hit.
		waitFor(() -> adapter.getCount() == 1);
		assertEquals("苏州博物馆", adapter.list.get(0).name);
		shadowOf(list).performItemClick(0);
		Intent found = shadowOf(search).getResultIntent();
		assertEquals("苏州博物馆", found.getStringExtra("address"));
		assertEquals("江苏省", found.getStringExtra("province"));
		// The latitude is compared as the exact string the search returned.
		assertEquals("31.323", found.getStringExtra("latitude"));
		shadowOf(local2).receiveResult(searchIntent, Activity.RESULT_OK, found);
		assertTrue(local2.isFinishing());
		// Intent equality here is object identity, so the picker passes the search's own result
		// intent straight through as its result.
		assertEquals(found, shadowOf(local2).getResultIntent());
		shadowOf(find).receiveResult(pick2, Activity.RESULT_OK, found);
		assertEquals("苏州博物馆", text(find, R.id.end));
	}

	@Test
	public void fixWithoutAddressLeavesStartEmptyAndCentreRefused() throws Exception {
		FindRouteActivity find = FindRouteTest.findRoute(39.9, 116.4);
		// The stored address is the literal joining of three nulls, yet the start field stays
		// empty.
		assertEquals("nullnullnull", CarpoolApplication.getInstance().getParem("address"));
		assertEquals("", text(find, R.id.start));
		press(find, R.id.sure);
		// With no start, the search button refuses with a toast and starts nothing.
		assertEquals("请选择起点位置", toast());
		assertNull(nextStarted());
		press(find, R.id.start);
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, nextStarted()).setup().get();
		waitFor(() -> true);
		press(local, R.id.sure);
		assertEquals("请选择地点", toast());
		// Sure is refused with a toast while the picker has no place, and the picker stays open.
		assertFalse(local.isFinishing());
	}
}
