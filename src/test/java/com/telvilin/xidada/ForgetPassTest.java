/*
 * Tests the password reset reached from the login screen. The SMS code is read from StubServer
 * once the send button has started its countdown, and submit fills in the code and both passwords
 * before pressing submit. The inputs go from a short code, to a wrong code, to mismatched
 * passwords, and finally to a valid reset. The server is then asked whether only the new password
 * logs in.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * LoginActivity's forgotten-password link → UserForgetPassActivity (SMS code, new password);
 * the server then takes the new password and refuses the old one.
 */
public class ForgetPassTest extends AppTest {
	private static void submit(UserForgetPassActivity f, String code, String pass, String again) {
		type(f, R.id.code, code);
		type(f, R.id.pass, pass);
		type(f, R.id.passagain, again);
		click(f.getWindow().getDecorView(), R.id.submit);
	}

	@Test
	public void newPasswordWithSmsCode() throws Exception {
		signUp("13800033001", "忘记者");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.forget);
		UserForgetPassActivity f = Robolectric.buildActivity(UserForgetPassActivity.class, nextStarted()).setup().get();
		type(f, R.id.phone, "13800033001");
		Button send = (Button) f.findViewById(R.id.sendCode);
		send.performClick();
		// The countdown text shows the code was requested, so StubServer holds it by now.
		waitFor(() -> send.getText().toString().equals("剩余120秒"));
		String code = StubServer.sms("13800033001");
		send.performClick(); // a second tap while the countdown runs sends nothing (no waiting dialog)
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		submit(f, "12", "654321", "654321");
		assertEquals("请输入验证码的正确长度！", toast());
		// A wrong code of the right length, chosen so that it always differs from the real one.
		submit(f, code.equals("1234") ? "4321" : "1234", "654321", "654321");
		waitFor(() -> "验证码错误".equals(toast()));
		submit(f, code, "654321", "654320");
		waitFor(() -> "两次输入密码不一致".equals(toast()));
		// None of the refused submits closes the screen.
		assertFalse(f.isFinishing());
		submit(f, code, "654321", "654321");
		waitFor(f::isFinishing);
		assertEquals("密码修改成功", toast());

		assertEquals(1, api("User/login?mobile=13800033001&password=654321").getInt("success"));
		assertEquals("密码错误", api("User/login?mobile=13800033001&password=123456").getString("error_msg"));
	}
}
