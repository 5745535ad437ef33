/*
 * Tests the profile screen MyInformationActivity and the screens it opens. Each edit is checked
 * three ways: in the server's record, in the user stored on the device and on screen. Helpers read
 * the server's record through two API calls, click buttons of the latest dialog, and run the place
 * picker on a chosen map centre. They also pass a finished child screen's result back to its
 * caller and read the code screen's countdown by reflection. The first test covers the dialog
 * fields, the home and work places (one save fails), and the head picture from gallery through
 * crop to upload. The second covers the edit screens for name, signature, phone, password and
 * city. The third restores a camera request after the process dies.
 */
package com.telvilin.xidada;

import static com.telvilin.xidada.MyCenterTest.meTab;
import static com.telvilin.xidada.MyCenterTest.open;
import static com.telvilin.xidada.MyCenterTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** MyInformationActivity and its edit screens, from the "me" tab's head. */
public class ProfileTest extends AppTest {
	private static JSONObject detail(UserEntity u) throws Exception {
		// The data object of the user detail reply, which holds the nickname, desc, city and
		// province checked below.
		return api("IMUser/userdetail?userid=" + u.getUserId()).getJSONObject("data");
	}

	/** The whole user as the server keeps it (its login answer). */
	private static JSONObject server(UserEntity u) throws Exception {
		// Logs in with the account's initial password and reads back fields such as sex, avatar
		// and the home and work places.
		return api("User/login?mobile=" + u.getPhone() + "&password=123456").getJSONObject("data");
	}

	private static UserEntity stored() {
		// The user the app keeps locally, read fresh at each call.
		return UserService.getUser();
	}

	/** Clicks a button of the bottom dialog the screen just showed. */
	private static void dialogClick(int id) {
		// The latest dialog shown, so this must run right after the click that opens it.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** Runs the place picker the profile started on the stored map centre and hands its result back. */
	private static void pickPlace(Activity caller, String lat, String lng) {
		// The picker opens on the stored latitude and longitude, so these are set before it is
		// built to choose the place it returns.
		CarpoolApplication.getInstance().setParem("Latitude", lat);
		CarpoolApplication.getInstance().setParem("Longitude", lng);
		CarpoolApplication.getInstance().setParem("locCity", "苏州市");
		Intent req = nextStarted();
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, req).setup().get();
		// The address label turns visible once the picker has an address to return.
		waitFor(() -> local.findViewById(R.id.showAddr).getVisibility() == View.VISIBLE);
		click(root(local), R.id.sure);
		// The picker's own code and intent are passed on, so a refused pick reaches the profile as
		// a refused pick.
		shadowOf(caller).receiveResult(req, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
	}

	/** Hands a finished child screen's result back to the caller. */
	private static void back(Activity caller, Activity child) {
		// Waits for the finish, since a child may close only after its server call answers.
		waitFor(child::isFinishing);
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Whether the code screen's countdown for a sent code runs. */
	private static boolean sent(Activity a) throws Exception {
		// Reads the private field yanzm, which is non-empty while a sent code's countdown runs.
		Field f = a.getClass().getDeclaredField("yanzm");
		f.setAccessible(true);
		return !((String) f.get(a)).isEmpty();
	}

	@Test
	public void profileEditsReachServerAndStore() throws Exception {
		UserEntity u = login("13800040011", "小红");
		MyInformationActivity info = open(meTab().get(), R.id.myhead, MyInformationActivity.class);
		assertEquals("小红", text(info, R.id.name));

		// a home picked while the network is down is not kept, not even by the next save
		String url = ServerIP.CHANGELIVEADDR;
		// An address nothing answers at, so the save fails; the finally block restores it so later
		// requests reach the server.
		ServerIP.CHANGELIVEADDR = "http://127.0.0.1:1/";
		try {
			click(root(info), R.id.city);
			// The result carries only an address extra and is handed back without running the
			// picker.
			shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("address", "星海街9号"));
			waitFor(() -> "您的网速不给力，请稍后重试".equals(toast()));
		} finally {
			ServerIP.CHANGELIVEADDR = url;
		}

		click(root(info), R.id.sex);
		dialogClick(R.id.man);
		// Choosing the sex already held only shows a toast.
		assertEquals("信息和旧信息一样", toast());
		dialogClick(R.id.wman);
		waitFor(() -> stored().getSex().equals("女"));
		// The server keeps the choice as a code, 2 for this one.
		assertEquals("2", server(u).getString("sex"));
		assertEquals("女", text(info, R.id.sex));
		// The failed home address is not sent along with the sex save either.
		assertNotEquals("星海街9号", stored().getGarden());

		click(root(info), R.id.phoneys);
		dialogClick(R.id.baomi);
		waitFor(() -> stored().getPhoneys().equals("1"));
		assertEquals("1", server(u).getString("phoneys"));
		// Private is stored as phoneys 1 on both the device and the server.
		assertEquals("隐私", text(info, R.id.phoneys));

		click(root(info), R.id.city);
		pickPlace(info, "31.3110", "120.6240");
		waitFor(() -> "苏州市".equals(stored().getCityName()));
		assertEquals(stored().getGarden(), server(u).getString("garden"));
		// The field shows the city and the address joined with no separator.
		assertEquals("苏州市" + stored().getGarden(), text(info, R.id.city));
		assertTrue(stored().getGarden().contains("观前街"));
		click(root(info), R.id.workaddr);
		pickPlace(info, "31.3190", "120.6780");
		waitFor(() -> "苏州市".equals(stored().getWCity()));
		assertTrue(stored().getWGarden().contains("苏惠路"));
		assertEquals(stored().getWGarden(), server(u).getString("wgarden"));
		assertEquals(stored().getWMapy(), server(u).getString("wmapy"));
		// The work latitude is kept as text, and its first six characters match the picked centre.
		assertEquals("31.319", stored().getWMapy().substring(0, 6));
		// places whose names hold a space and an ampersand
		Intent place = new Intent().putExtra("address", "观前街 1号&2号").putExtra("city", "苏州市")
				.putExtra("province", "江苏省").putExtra("latitude", "31.311").putExtra("longitude", "120.624");
		click(root(info), R.id.city);
		shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, place);
		waitFor(() -> "观前街 1号&2号".equals(stored().getGarden()));
		click(root(info), R.id.workaddr);
		shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, place);
		waitFor(() -> "观前街 1号&2号".equals(stored().getWGarden()));
		// The server keeps the same text, so the space and the ampersand survived the request
		// whole.
		assertEquals("观前街 1号&2号", server(u).getString("wgarden"));

		// head: a picture the gallery no longer has, then pick a picture, crop it, upload it
		click(root(info), R.id.headimg);
		dialogClick(R.id.info_gl_choose_img);
		// gonePicture gives a URI with no picture behind it; the profile answers with the
		// load-failure toast.
		shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(gonePicture(info)));
		assertEquals(info.getString(R.string.info_picture_find_fail), toast());
		click(root(info), R.id.headimg);
		dialogClick(R.id.info_gl_choose_img);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		// A 60 by 40 red PNG is written to the cache so that the picked URI points at a real file.
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent cropReq = nextStarted();
		// The crop screen gets the file path resolved from the file URI.
		assertEquals(png.getPath(), cropReq.getStringExtra("path"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropReq).setup().get();
		click(root(crop), R.id.ok);
		back(info, crop);
		// The upload follows the crop result; this toast marks its success.
		waitFor(() -> "头像上传成功！".equals(toast()));
		String avatar = server(u).getString("avatar");
		assertEquals(avatar, stored().getUserPic());
		try (InputStream in = new URL(avatar).openStream()) {
			byte[] jpeg = in.readAllBytes();
			// The served avatar starts with the JPEG start-of-image marker although a PNG was
			// picked, so it was re-encoded before upload.
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		}
	}

	@Test
	public void editScreensSaveOnServerAndStore() throws Exception {
		UserEntity u = login("13800040012", "小刚");
		MyInformationActivity info = open(meTab().get(), R.id.myhead, MyInformationActivity.class);

		// MyCenterTest's open clicks a row and builds the screen that the click starts.
		ChangeMyInfoActivity name = open(info, R.id.name, ChangeMyInfoActivity.class);
		type(name, R.id.namecontent, "阿");
		click(root(name), R.id.submit);
		assertEquals("请输入2位以上昵称", toast());
		// A one-character name is refused; here the outer spaces are trimmed and the inner space
		// is kept.
		type(name, R.id.namecontent, " 阿刚 Lee ");
		click(root(name), R.id.submit);
		back(info, name);
		assertEquals("阿刚 Lee", detail(u).getString("nickname"));
		assertEquals("阿刚 Lee", stored().getNickName());
		assertEquals("阿刚 Lee", text(info, R.id.name));

		ChangeMyQianmingActivity sign = open(info, R.id.qianming, ChangeMyQianmingActivity.class);
		// The trailing space is trimmed before saving.
		type(sign, R.id.namecontent, "每天八点出发 ");
		click(root(sign), R.id.submit);
		back(info, sign);
		assertEquals("每天八点出发", detail(u).getString("desc"));
		assertEquals("每天八点出发", stored().getQianming());
		assertEquals("每天八点出发", text(info, R.id.qianming));

		// phone: the old number's code, then the new number's code; the server checks both
		ChangeMyPhoneActivity phone = open(info, R.id.phone, ChangeMyPhoneActivity.class);
		assertEquals("13800040012", text(phone, R.id.content));
		// Shortens the countdown so the first code lapses and the same number can be asked again.
		ReflectionHelpers.setField(phone, "secound", 1); // a code that expires at once
		click(root(phone), R.id.sendyz);
		waitFor(() -> sent(phone));
		waitFor(() -> !sent(phone));
		assertFalse("the old number stays", phone.findViewById(R.id.content).isEnabled());
		click(root(phone), R.id.sendyz);
		waitFor(() -> sent(phone));
		// StubServer.sms gives the code last sent to that number.
		type(phone, R.id.et_yanzm_no, StubServer.sms("13800040012"));
		click(root(phone), R.id.submit);
		// A correct code for the old number unlocks the field for the new one.
		assertTrue(phone.findViewById(R.id.content).isEnabled());
		waitFor(() -> !sent(phone)); // the old code's countdown ends
		type(phone, R.id.content, "13800040013");
		click(root(phone), R.id.sendyz);
		waitFor(() -> sent(phone));
		type(phone, R.id.et_yanzm_no, "0000");
		click(root(phone), R.id.submit);
		// A wrong code for the new number is refused with a toast.
		waitFor(() -> "验证码错误".equals(toast()));
		type(phone, R.id.et_yanzm_no, StubServer.sms("13800040013"));
		click(root(phone), R.id.submit);
		back(info, phone);
		// Searching by the new number finds this user, which proves the server changed it.
		JSONArray found = api("IMUser/searchfriend?mobile=13800040013").getJSONArray("data");
		assertEquals(u.getUserId(), found.getJSONObject(0).getString("userid"));
		assertEquals("13800040013", stored().getPhone());
		assertEquals("13800040013", text(info, R.id.phone));

		ChangePassActivity pass = open(info, R.id.changepass, ChangePassActivity.class);
		type(pass, R.id.oldpass, "123456");
		// The new password is typed with a leading space, which is trimmed: login without the
		// space succeeds.
		type(pass, R.id.pass, " 654321");
		type(pass, R.id.passagain, " 654321");
		click(root(pass), R.id.submit);
		waitFor(pass::isFinishing);
		assertEquals(1, api("User/login?mobile=13800040013&password=654321").getInt("success"));
		assertEquals("654321", stored().getUserPass());

		// city: the province's cities (no screen of the app opens this one)
		JSONArray provinces = api("user/provinceselect").getJSONArray("data");
		// The city screen needs a province id; the first province from the API is used.
		Intent cityReq = new Intent(info, CityActivity.class).putExtra("provinceId", provinces.getJSONObject(0).getString("regionid"));
		CityActivity city = Robolectric.buildActivity(CityActivity.class, cityReq).setup().get();
		ListView list = city.findViewById(R.id.listView);
		// That province has three cities; the third row is picked.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 2, 2);
		waitFor(city::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		assertEquals("无锡市", detail(u).getString("city"));
		assertEquals(provinces.getJSONObject(0).getString("name"), detail(u).getString("province"));
		assertEquals("无锡市", stored().getCityName());
	}

	@Test
	public void cameraPhotoSurvivesProcessDeath() throws Exception {
		login("13800040014", "小芳");
		ActivityController<MyInformationActivity> c = Robolectric.buildActivity(MyInformationActivity.class).setup();
		// External storage is mounted so that the camera request can name an output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaScanner();
		click(root(c.get()), R.id.headimg);
		dialogClick(R.id.info_gl_choose_phone);
		Intent camera = nextStarted();
		Bundle saved = new Bundle();
		// State is saved while the camera is up, as happens before the process is killed.
		c.pause().saveInstanceState(saved).stop();
		// the process is killed while the camera shows: statics start over, the main screen is gone
		ReflectionHelpers.setStaticField(MyInformationActivity.class, "localTempImageFileName", "");
		ChartMainActivity.instance = null;
		ActivityController<MyInformationActivity> again = Robolectric.buildActivity(MyInformationActivity.class).setup(saved);
		// The result intent is null, as a camera gives when it has written to the output URI.
		shadowOf(again.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop request must point at the very file the camera was told to write.
		assertEquals(photo.getPath(), nextStarted().getStringExtra("path"));
		// The restored screen must also save its state again without failing.
		again.pause().saveInstanceState(new Bundle()).stop();
	}
}
