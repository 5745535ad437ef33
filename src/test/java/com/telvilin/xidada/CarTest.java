/*
 * Tests the car details end to end: choosing a brand and type through the two picker activities,
 * saving the plate and using the separate car form. Each step checks the stub server, the stored
 * user and the screens that show them. pickCar chains the pickers by hand. The type screen's
 * result is fed to the brand screen, and the brand screen's result is fed to the caller under the
 * request intent it started.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.MyCenterTest.meTab;
import static com.telvilin.xidada.MyCenterTest.open;
import static com.telvilin.xidada.MyCenterTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.sortlist.CartBrands;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The car from the "me" tab (series through brand → type, plate) and the car form. */
public class CarTest extends AppTest {
	/** Runs the brand list the caller just started, then the brand's types, and hands the type back. */
	private static void pickCar(Activity caller, String brand, int type) {
		Intent req = nextStarted();
		// The caller must have started the brand list just before, or the next started intent is
		// something else.
		assertEquals(ChooseBrandActivity.class.getName(), req.getComponent().getClassName());
		ChooseBrandActivity brands = Robolectric.buildActivity(ChooseBrandActivity.class, req).setup().get();
		ListView bl = brands.findViewById(R.id.brandlist);
		// The stub's brand list has six entries, and the first carries the letter A.
		waitFor(() -> bl.getAdapter().getCount() == 6);
		assertEquals("A", ((CartBrands) bl.getAdapter().getItem(0)).getFirstletter());
		int pos = 0;
		// Linear search by brand name. A brand that is not in the list runs past the end.
		while (!((CartBrands) bl.getAdapter().getItem(pos)).getBrandname().equals(brand))
			pos++;
		bl.performItemClick(null, pos, pos);
		ChooseCartTypeActivity types = Robolectric.buildActivity(ChooseCartTypeActivity.class, nextStarted()).setup().get();
		assertEquals(brand, text(types, R.id.carName));
		ListView tl = types.findViewById(R.id.listview);
		// Types load from the server. Waiting for more than type rows makes the index valid.
		waitFor(() -> tl.getAdapter().getCount() > type);
		tl.performItemClick(null, type, type);
		// Clicking a type ends the type screen at once, and relaying its result ends the brand
		// screen.
		assertTrue(types.isFinishing());
		shadowOf(brands).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertTrue(brands.isFinishing());
		shadowOf(caller).receiveResult(req, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
	}

	@Test
	public void carSeriesAndPlateFromMeTabAndCarForm() throws Exception {
		UserEntity u = login("13800040021", "老王");
		ActivityController<ChartMainActivity> main = meTab();
		MyCarInfoActivity car = open(main.get(), R.id.carlayout, MyCarInfoActivity.class);
		click(root(car), R.id.chexi);
		pickCar(car, "丰田", 1);
		// The choice is saved through the server. Once the stored user shows the new type, the
		// server's copy is checked.
		waitFor(() -> "凯美瑞".equals(UserService.getUser().getCarType()));
		JSONObject d = api("IMUser/userdetail?userid=" + u.getUserId()).getJSONObject("data");
		assertEquals("丰田", d.getString("carbrandname"));
		assertEquals("凯美瑞", d.getString("cartypename"));
		assertEquals("丰田", UserService.getUser().getCarBrand());
		// The brand icon is stored as a full URL.
		assertTrue(UserService.getUser().getCarbrandicon().startsWith("http"));
		// a series the server does not get (no network): the screen keeps the saved one
		click(root(car), R.id.chexi);
		Intent again = nextStarted();
		ConnectivityManager cm = (ConnectivityManager) car.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network the app does not send the change. The result carries the extras a
		// picker returns.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(car).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("brandId", "1").putExtra("typeid", "11")
				.putExtra("brandname", "大众").putExtra("typename", "朗逸"));
		waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
		// The screen still shows the last saved type, not the one that was refused.
		assertEquals("凯美瑞", text(car, R.id.chexi));
		shadowOf(cm).setActiveNetworkInfo(on);

		ChangeMyInfoActivity plate = open(car, R.id.chepai, ChangeMyInfoActivity.class);
		type(plate, R.id.chepaicontent, "苏E12345");
		click(root(plate), R.id.submit);
		waitFor(plate::isFinishing);
		// The plate screen's result is relayed with no data intent.
		shadowOf(car).receiveResult(plate.getIntent(), shadowOf(plate).getResultCode(), null);
		assertEquals("苏E12345", text(car, R.id.chepai));
		assertEquals("苏E12345", api("IMUser/userdetail?userid=" + u.getUserId()).getJSONObject("data").getString("carno"));
		// Pausing and resuming the main screen refreshes its brand, type and plate labels from the
		// saved user.
		main.pause().resume();
		assertEquals("丰田凯美瑞", text(main.get(), R.id.carbrandtype));
		assertEquals("苏E12345", text(main.get(), R.id.carno));

		// the car form (no screen of the app opens it): series and plate sent together
		MyCarInfoEditActivity form = Robolectric.buildActivity(MyCarInfoEditActivity.class).setup().get();
		click(root(form), R.id.chexi);
		// Type index 0 of this brand is the one the assertions below expect.
		pickCar(form, "大众", 0);
		assertEquals("大众朗逸", text(form, R.id.chexi));
		type(form, R.id.chepai, "苏A54321");
		click(root(form), R.id.save);
		// After saving, the server and the stored user both hold the new plate and type.
		waitFor(form::isFinishing);
		d = api("IMUser/userdetail?userid=" + u.getUserId()).getJSONObject("data");
		assertEquals("苏A54321", d.getString("carno"));
		assertEquals("朗逸", d.getString("cartypename"));
		assertEquals("大众", UserService.getUser().getCarBrand());
		assertEquals("苏A54321", UserService.getUser().getCarNo());
	}
}
