/*
 * Walks a new user through registration and checks the screens, the server and chat login agree.
 * LoginActivity starts RegisteActivity, which asks for an SMS code, counts down and checks the
 * code before starting RegisteNextActivity with the phone number. That screen picks a head image,
 * crops it, validates the profile, uploads it and finishes with an OK result. The results are
 * passed back by hand: RegisteNextActivity to RegisteActivity to LoginActivity, which then logs
 * into chat. A second test shows a mobile that is already registered is refused, and that
 * destroying the screen clears its countdown messages.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.easemob.chat.EMChatManager;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * LoginActivity's register link → RegisteActivity (SMS code, countdown, wrong code) →
 * RegisteNextActivity (profile, head image picked and cropped, upload) → back in LoginActivity,
 * logged into chat.
 */
public class RegisterTest extends AppTest {
	/** Asks the server for a code; returns the one the SMS brought (the answer carries none). */
	private static String sendCode(RegisteActivity r, String mobile) {
		type(r, R.id.phone, mobile);
		Button send = (Button) r.findViewById(R.id.sendcode);
		send.performClick();
		// Waiting for the first countdown text confirms the request was accepted before the code
		// is read from the SMS log.
		waitFor(() -> send.getText().toString().equals("剩余120秒"));
		return StubServer.sms(mobile);
	}

	@Test
	public void registerWithHeadImageThenChatLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.registe);
		Intent toRegiste = nextStarted();
		RegisteActivity r = Robolectric.buildActivity(RegisteActivity.class, toRegiste).setup().get();
		String code = sendCode(r, "13800032001");
		// A different number is used so this direct request does not restart the countdown being
		// watched.
		assertFalse("the code goes by SMS only", api("Org/sendsms?mobile=13800032009").getJSONObject("data").has("code"));
		assertFalse(r.findViewById(R.id.phone).isEnabled());
		// The countdown moves by one each second, from 120 to 119.
		waitFor(() -> ((Button) r.findViewById(R.id.sendcode)).getText().toString().equals("剩余119秒"));
		type(r, R.id.yzcode, "0000");
		click(r.getWindow().getDecorView(), R.id.next);
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code starts no screen; the toast is the only effect.
		assertNull(nextStarted());
		type(r, R.id.yzcode, code);
		click(r.getWindow().getDecorView(), R.id.next);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals("13800032001", next[0].getStringExtra("phone"));

		RegisteNextActivity n = Robolectric.buildActivity(RegisteNextActivity.class, next[0]).setup().get();
		// the camera cancelled, then a picture the gallery no longer has: nothing to crop
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaScanner();
		click(n.getWindow().getDecorView(), R.id.headimg);
		ShadowDialog.getLatestDialog().findViewById(R.id.info_gl_choose_phone).performClick();
		// The camera choice cancelled: nothing is started and the flow goes on.
		shadowOf(n).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		click(n.getWindow().getDecorView(), R.id.headimg);
		ShadowDialog.getLatestDialog().findViewById(R.id.info_gl_choose_img).performClick();
		shadowOf(n).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(gonePicture(n)));
		// A URI whose picture cannot be found ends in the find-fail toast and no crop screen.
		assertEquals(n.getString(R.string.info_picture_find_fail), toast());
		assertNull(nextStarted());
		click(n.getWindow().getDecorView(), R.id.headimg);
		ShadowDialog.getLatestDialog().findViewById(R.id.info_gl_choose_img).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 300 by 200 picture, wider than tall, so the upload check below shows the crop made
			// it square.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(n).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent toCrop = nextStarted();
		// The crop screen gets a file path taken from the file URI.
		assertEquals(photo.getPath(), toCrop.getStringExtra("path"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		click(crop.getWindow().getDecorView(), R.id.ok);
		// The crop's own result code and intent are forwarded, as the system would.
		shadowOf(n).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		// Raw " 新 " is 3 characters, within the 2 to 10 rule, yet refused, so the length is
		// counted after trimming: 1 character.
		type(n, R.id.nickname, " 新 ");
		type(n, R.id.pass, "abcdef");
		// The two passwords differ only in their last letter.
		type(n, R.id.passagain, "abcdeg");
		((RadioGroup) n.findViewById(R.id.radiogroup)).check(R.id.woman);
		((CheckBox) n.findViewById(R.id.agree)).setChecked(true);
		click(n.getWindow().getDecorView(), R.id.ok);
		assertEquals("请输入2-10个字符昵称", toast());
		type(n, R.id.nickname, "新用户");
		click(n.getWindow().getDecorView(), R.id.ok);
		assertEquals("两次输入密码不一致", toast());
		type(n, R.id.passagain, "abcdef");
		click(n.getWindow().getDecorView(), R.id.ok);
		waitFor(n::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
		UserEntity me = UserService.getUser();
		assertEquals("新用户", me.getNickName());
		// The woman button is stored as "女".
		assertEquals("女", me.getSex());
		JSONObject server = api("IMUser/userdetail?userid=" + me.getUserId()).getJSONObject("data");
		assertEquals("新用户", server.getString("nickname"));
		assertEquals(server.getString("avatar"), me.getUserPic());
		try (InputStream in = new URL(me.getUserPic()).openStream()) {
			Bitmap head = BitmapFactory.decodeStream(in);
			assertEquals(200, head.getWidth());
			// The uploaded head is 200 by 200, the square cut from the 300 by 200 picture.
			assertEquals(200, head.getHeight());
		}
		// The new password logs in on the server.
		assertEquals(1, api("User/login?mobile=13800032001&password=abcdef").getInt("success"));
		// A second screen built from the same intent starts with its sex field at 1, read by
		// reflection.
		assertEquals(1, (int) ReflectionHelpers.getField(Robolectric.buildActivity(RegisteNextActivity.class, next[0]).setup().get(), "sex"));

		shadowOf(r).receiveResult(next[0], Activity.RESULT_OK, null);
		// An OK result finishes RegisteActivity, and its result code is what LoginActivity gets
		// next.
		assertTrue(r.isFinishing());
		shadowOf(login).receiveResult(toRegiste, shadowOf(r).getResultCode(), null);
		waitFor(login::isFinishing);
		// The chat user is the mobile number.
		assertEquals("13800032001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registeredMobileIsRefused() throws Exception {
		// The number is registered first, so the correct code still meets the already-registered
		// refusal.
		signUp("13800032002", "老用户");
		ActivityController<RegisteActivity> c = Robolectric.buildActivity(RegisteActivity.class).setup();
		RegisteActivity r = c.get();
		type(r, R.id.yzcode, sendCode(r, "13800032002"));
		click(r.getWindow().getDecorView(), R.id.next);
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertNull(nextStarted());
		c.pause().stop().destroy(); // leaving the screen stops its countdown
		// Sleeping past one countdown tick gives any tick still posted time to show up in the
		// queue.
		Thread.sleep(1500);
		assertFalse(r.handler.hasMessages(0) || r.handler.hasMessages(1));
	}
}
