/*
 * Login by mobile number and password. judge checks the input locally, then a POST goes to
 * ServerIP.USERLOGIN with mobile, device id and device type in the query and the password in the
 * body. On success getCallback copies the returned user fields into a UserEntity and saves it
 * through UserService. It then logs into the chat server with the user's hx credentials, and done
 * closes the screen however that chat login ends. Returning from a successful registration goes
 * straight to the chat login.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.HttpUtil;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.utils.StringHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONGet {
	private EditText phone, pass;
	/**
	 * Request code that onActivityResult matches to RegisteActivity.
	 */
	private final int REGISTE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phone = (EditText) findViewById(R.id.phone);
		pass = (EditText) findViewById(R.id.pass);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.registe).setOnClickListener(this);
		findViewById(R.id.forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			if (judge()) {
				// 密码放在POST正文中，不进地址
				final HashMap<String, Object> form = new HashMap<String, Object>();
				form.put("password", pass.getText().toString().trim());
				JSONGet get = new JSONGet(this, this) {
					@Override
					public void onPreExecute() {
						showWaiting();
					}

					@Override
					public String doInBackground(String... params) {
						// Replaces JSONGet's default fetch with a POST through HttpUtil, sending
						// the form as the body; params[0] is the URL given to execute.
						return HttpUtil.sendPost(form, params[0]);
					}
				};
				get.execute(ServerIP.USERLOGIN + "?mobile=" + phone.getText().toString().trim()
						+ "&deviceid=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
						+ "&devicetype=" + ServerIP.OS);
			}
			break;
		case R.id.registe:
			startActivityForResult(new Intent(this, RegisteActivity.class), REGISTE);
			break;
		case R.id.forget:
			startActivity(new Intent(this, UserForgetPassActivity.class));
			break;
		}
	}

	private boolean judge() {
		String mobile = phone.getText().toString().trim();
		if (mobile.length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringHelper.checkPhoneNumber(mobile)) {
			Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
			return false;
		} else if (pass.getText().toString().trim().length() < 6) {
			Toast.makeText(this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if (result == null || "".equals(result)) {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			// getInt also accepts "1" sent as a string, since org.json converts numeric strings.
			if (object.getInt("success") != 1) {
				Toast.makeText(this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// 字段与注册成功后保存的相同，服务器没有的记为""(phoneys为"0")
			JSONObject data = object.getJSONObject("data");
			UserEntity user = new UserEntity();
			// getString is used for the required fields: if one is missing, the JSONException
			// skips saveUser and the chat login.
			user.setUserId(data.getString("userid"));
			user.setNickName(data.getString("nickname"));
			user.setPhone(data.getString("phone"));
			user.setUserName(data.getString("username"));
			user.setLoginid(data.getString("loginid"));
			user.setHxpassword(data.getString("hxpassword"));
			user.setHxusername(data.getString("hxusername"));
			// Any sex value other than "1" is stored as 女.
			user.setSex(data.getString("sex").equals("1") ? "男" : "女");// 1代表男
			user.setUserPic(data.optString("avatar"));// 头像
			user.setCarBrand(data.optString("carbrandname"));// 车品牌
			user.setCarType(data.optString("cartypename"));// 车类型
			user.setCarBrandId(data.optString("carbrandid"));
			user.setCarTypeId(data.optString("cartypeid"));
			user.setCarNo(data.optString("carno"));
			user.setCarfnum(data.optString("carfnum"));
			user.setCityName(data.optString("city"));// 城市
			user.setGarden(data.optString("garden"));// 小区
			user.setMapx(data.optString("mapx"));
			user.setMapy(data.optString("mapy"));
			user.setLastlogintime(data.optString("lastlogintime"));
			user.setWMapy(data.optString("wmapy"));
			user.setWMapx(data.optString("wmapx"));
			user.setWCity(data.optString("wcity"));
			user.setWGarden(data.optString("wgarden"));
			user.setCarbrandicon(data.optString("carbrandicon"));// 车品牌logo
			// optString returns "" for a missing key; phoneys alone defaults to "0".
			user.setPhoneys(data.optString("phoneys", "0"));
			user.setQianming(data.optString("desc"));
			// The user is saved before the chat login, so the app counts as logged in even if the
			// chat login then fails.
			UserService.saveUser(user);
			loginChat(user);
		} catch (JSONException e) {
			Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
		}
	}

	// 登录聊天服务器，完成后关闭
	private void loginChat(UserEntity user) {
		showWaiting();
		DemoHXSDKHelper.getInstance().login(user.getHxusername(), user.getHxpassword(), new EMCallBack() {
			@Override
			public void onSuccess() {
				done(null);
			}

			@Override
			public void onError(int code, String message) {
				done("登录聊天服务器失败：" + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void done(final String error) {
		// Chat callbacks are not tied to the UI thread, so hiding the dialog, the toast and finish
		// are posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				hideWaiting();
				Toast.makeText(LoginActivity.this, error == null ? "登录成功" : error, Toast.LENGTH_SHORT).show();
				// 退出登录后打开的登录页，登录后回到主页面
				if (getIntent().getIntExtra("istoLogin", 0) == 1) {
					startActivity(new Intent(LoginActivity.this, ChartMainActivity.class));
				}
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功时新用户已由RegisteNextActivity保存
		if (requestCode == REGISTE && resultCode == RESULT_OK) {
			// getLoginUser returns the user that registration saved, so its hx credentials are
			// used for the chat login.
			loginChat(CarpoolApplication.getInstance().getLoginUser());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
