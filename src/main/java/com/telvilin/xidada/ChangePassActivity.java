/*
 * Lets the logged-in user change their password. On submit the three fields are checked locally by
 * judge(), then posted as a form to the change-password endpoint, with the user id in the query
 * string. The request runs on a JSONGet tagged with PASS, and its reply comes back through
 * getCallback. On success the new password is written into the locally stored user entity and the
 * screen closes. Each field's cursor stays hidden until that field is first touched.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.HttpUtil;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity implements
		OnClickListener, InterfaceJSONGet {
	private Button back, submit;
	private EditText oldpass, pass, passagain;
	/**
	 * Result code that tags the only request this screen sends, so getCallback can recognise its
	 * reply.
	 */
	private int PASS = 1;
	private String passS, passaS, oldpassS;
	/**
	 * Read from the application's login user in onCreate; it supplies the user id for the request
	 * URL.
	 */
	private UserEntity user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_change_pass);
		user = CarpoolApplication.getInstance().getLoginUser();
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		oldpass = (EditText) findViewById(R.id.oldpass);
		pass = (EditText) findViewById(R.id.pass);
		passagain = (EditText) findViewById(R.id.passagain);
		// Cursors start hidden. Each touch listener below turns its own field's cursor on and
		// returns false, so the touch still reaches the EditText for focus and the keyboard.
		oldpass.setCursorVisible(false);
		pass.setCursorVisible(false);
		passagain.setCursorVisible(false);
		oldpass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				oldpass.setCursorVisible(true);
				return false;
			}
		});
		pass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				pass.setCursorVisible(true);
				return false;
			}
		});
		passagain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				passagain.setCursorVisible(true);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The trimmed copies are what get sent. judge() re-reads the raw field text, so its
			// length and equality checks count surrounding spaces.
			passS = pass.getText().toString().trim();
			passaS = passagain.getText().toString().trim();
			oldpassS = oldpass.getText().toString().trim();
			if (judge()) {
				// 密码放在POST正文中，不进地址
				final HashMap<String, Object> form = new HashMap<String, Object>();
				form.put("password", passS.trim());
				form.put("password1", passaS.trim());
				form.put("oldpassword", oldpassS.trim());
				// doInBackground is overridden so the worker posts the form through
				// HttpUtil.sendPost to the URL given to execute(). onPreExecute shows the waiting
				// indicator, and getCallback hides it again.
				JSONGet get = new JSONGet(this, this) {
					@Override
					public void onPreExecute() {
						ChangePassActivity.this.showWaiting();
					}

					@Override
					public String doInBackground(String... params) {
						return HttpUtil.sendPost(form, params[0]);
					}
				};
				// Only the user id goes in the query string; for user id 42 the URL is CHNAGEPASS
				// + "?userid=42".
				String urlString = ServerIP.CHNAGEPASS + "?userid="
						+ user.getUserId();
				// The code must be set before execute() so that getCallback receives PASS.
				get.setResultCode(PASS);
				get.execute(urlString);
			}
			break;
		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		// A null or empty body is treated as a network failure: a toast is shown and no local
		// state changes.
		if (result == null || "".equals(result)) {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		}
		if (PASS == resultCode) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				// getInt throws JSONException when "success" is missing or not numeric, which
				// falls into the catch and shows the network toast. A value of 0 shows the
				// server's error_msg and keeps the screen open; any other value counts as success.
				int success = jsonObject.getInt("success");
				if (success == 0) {
					Toast.makeText(this,
							jsonObject.getString("error_msg"), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Updates the stored user from UserService with the new password, re-read from
					// the field, so the local copy matches the server. If no user is stored, only
					// the toast and finish() happen.
					UserEntity user = UserService.getUser();
					if (user != null) {
						user.setUserPass(pass.getText().toString().trim());
						UserService.updateUserEntity(user);
						
					}
					Toast.makeText(this,
							jsonObject.getString("data"), Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns true only when the old password is non-empty, the new one has at least 6 characters,
	 * and both new entries are identical. The checks run in order and only the first failure is
	 * shown; for example, "12345" typed twice fails on length.
	 */
	private boolean judge() {
		boolean judge = false;
		if (oldpass.getText().toString().length() <= 0) {
			Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (pass.getText().toString().length() < 6) {
			Toast.makeText(this, "请输入6位以上密码", Toast.LENGTH_SHORT)
					.show();
		} else if (!pass.getText().toString()
				.equals(passagain.getText().toString())) {
			Toast.makeText(this, "两次新密码不一样", Toast.LENGTH_SHORT)
					.show();
		} else {
			judge = true;
		}
		return judge;
	}
}
