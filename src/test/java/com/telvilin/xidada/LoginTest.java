/*
 * Drives LoginActivity with Robolectric as a user would: the screen is reached from the main
 * screen's me tab or from the intent that logout starts, then fields are typed and the login
 * button is clicked. Server results arrive asynchronously, so the tests wait on toasts or
 * isFinishing before checking the stored user and the chat login state. The helpers signUp, login,
 * type, click, toast, waitFor and nextStarted are inherited from AppTest.
 */
package com.telvilin.xidada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Logging in from the main screen's "me" tab (a bad mobile, a wrong password, then the right
 * one), the register and forgotten-password links, and logging out from the profile screen.
 */
public class LoginTest extends AppTest {
	/**
	 * Asserts that the intent targets LoginActivity before building it, so a wrong navigation
	 * fails here.
	 */
	private static LoginActivity open(Intent i) {
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	/**
	 * Types both fields on every call, so values from an earlier attempt never carry over.
	 */
	private static void submit(LoginActivity a, String mobile, String pass) {
		type(a, R.id.phone, mobile);
		type(a, R.id.pass, pass);
		click(a.getWindow().getDecorView(), R.id.login);
	}

	@Test
	public void loginFillsMeAndLogsIntoChat() throws Exception {
		// The signUp reply supplies userid and hxpassword, which the stored user must later match.
		JSONObject server = signUp("13800031001", "登录者");
		ChartMainActivity main = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.tab_me);
		LoginActivity a = open(nextStarted());

		// A ten-digit mobile fails the local check, so its toast shows at once; the wrong password
		// needs a server round trip, hence waitFor.
		submit(a, "1380003100", "123456");
		assertEquals("手机号输入错误", toast());
		submit(a, "13800031001", "654321");
		waitFor(() -> "密码错误".equals(toast()));
		assertNull(UserService.getUser());
		// A failed login must store no user, keep the screen open and leave chat signed out.
		assertFalse(a.isFinishing() || EMChatManager.getInstance().isLoggedIn());

		click(a.getWindow().getDecorView(), R.id.registe);
		assertEquals(RegisteActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(a.getWindow().getDecorView(), R.id.forget);
		assertEquals(UserForgetPassActivity.class.getName(), nextStarted().getComponent().getClassName());

		submit(a, "13800031001", "123456");
		waitFor(a::isFinishing);
		assertEquals("登录成功", toast());
		// Opened from a tab, a login starts nothing afterwards; compare the logout flow below,
		// where login opens the main screen.
		assertNull("opened from a tab: no second main screen", nextStarted());
		UserEntity me = UserService.getUser();
		assertEquals(server.getString("userid"), me.getUserId());
		assertEquals("登录者", me.getNickName());
		assertEquals("13800031001", me.getPhone());
		assertEquals("男", me.getSex());
		assertEquals("0", me.getPhoneys());
		assertEquals("", me.getCarNo());
		// Values the server sent are stored as given, including the string 0 for phoneys and an
		// empty carNo.
		assertEquals(server.getString("hxpassword"), me.getHxpassword());
		assertTrue(EMChatManager.getInstance().isLoggedIn());
		assertEquals(me.getHxusername(), EMChatManager.getInstance().getCurrentUser());

		// Selecting the tab again shows the name of the newly stored user.
		click(main.getWindow().getDecorView(), R.id.tab_me);
		assertEquals("登录者", ((TextView) main.findViewById(R.id.myusername)).getText().toString());
	}

	@Test
	public void logoutWipesUserAndContactsThenLoginReopensMain() throws Exception {
		// The extra contact makes the test check that logout clears contacts as well as the user.
		login("13800031002", "退出者");
		ContactEntity c = new ContactEntity();
		c.setPhone("13800031099");
		c.setName("朋友");
		c.setStatus(0);
		ContactService.saveContact(c);
		ChartMainActivity main = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.tab_me);
		click(main.getWindow().getDecorView(), R.id.myhead);
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class, nextStarted()).setup().get();

		click(info.getWindow().getDecorView(), R.id.logout);
		waitFor(info::isFinishing);
		assertNull(UserService.getUser());
		assertNull(ContactService.getContactByPhone("13800031099"));
		assertFalse(EMChatManager.getInstance().isLoggedIn());
		assertTrue(main.isFinishing());
		// Logout finishes the main screen and starts login with istoLogin set to 1; a login from
		// that intent starts ChartMainActivity, unlike a login opened from a tab.
		Intent i = nextStarted();
		assertEquals(1, i.getIntExtra("istoLogin", 0));

		LoginActivity a = open(i);
		submit(a, "13800031002", "123456");
		waitFor(a::isFinishing);
		assertEquals(ChartMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("退出者", UserService.getUser().getNickName());
	}
}
