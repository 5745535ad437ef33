/*
 * Lets a user reset the account password by phone number. The send-code button requests an SMS
 * code for the entered number, and on success a background thread counts down on the button
 * through the shared handler. Submit checks the form, then sends the new password together with
 * the number and the code. Both requests return to getCallback tagged CODE or PASS. A successful
 * reset also updates the locally stored user before the screen closes.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.common.Constant;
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

public class UserForgetPassActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONGet{
	private Button back,submit;
	private EditText phone,pass,passagain,code;
	private Button sendCode;
	private String phoneS,passS,passaS,codeS;
	/**
	 * Result tags passed to setResultCode so getCallback can tell the send-code reply (0) from the
	 * reset reply (1).
	 */
	private int CODE=0,PASS=1;

	private String yanzm="";//验证码已发往的手机号，倒计时结束时清空；验证码由服务器核对
	/**
	 * Seconds left in the countdown. The countdown thread decrements it and handler message 1
	 * restores it to Constant.SECONDE.
	 */
	private int secound=Constant.SECONDE;
	private Thread countdown;//倒计时线程，离开页面时停止
	/**
	 * Created as a field of the activity, so it runs on the main thread and is the only place the
	 * countdown touches the button. Message 0 shows the seconds left. Message 1 ends the countdown
	 * and forgets the phone number, so judge then reports the code as expired. Message 3 shows
	 * msg.obj as a toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendCode.setText("剩余"+secound+"秒");
				break;
			case 1:
				secound=Constant.SECONDE;
				sendCode.setText("发送验证码");
				yanzm="";
				break;
			case 3:
				Toast.makeText(UserForgetPassActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_forget_pass);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		sendCode=(Button)findViewById(R.id.sendCode);
		sendCode.setOnClickListener(this);
		phone=(EditText)findViewById(R.id.phone);
		pass=(EditText)findViewById(R.id.pass);
		passagain=(EditText)findViewById(R.id.passagain);
		code=(EditText)findViewById(R.id.code);

		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only recolours the button at 11 characters; sending still depends on
				// StringHelper.checkPhoneNumber in onClick.
				if (s.toString().length()==11) {
					sendCode.setBackgroundResource(R.color.main_color_blue);
				}
				else {
					sendCode.setBackgroundResource(R.color.light_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Cursors on all four fields stay hidden until the field is first touched. Each touch
		// listener returns false, so the field still handles the touch itself (focus, keyboard).
		phone.setCursorVisible(false);
		phone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				phone.setCursorVisible(true);// 再次点击显示光标
				return false;
			}
		});
				pass.setCursorVisible(false);
				pass.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pass.setCursorVisible(true);// 再次点击显示光标
						return false;
					}
				});
				passagain.setCursorVisible(false);
				passagain.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						passagain.setCursorVisible(true);// 再次点击显示光标
						return false;
					}
				});
				code.setCursorVisible(false);
				code.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						code.setCursorVisible(true);// 再次点击显示光标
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
			// Trimmed copies are used for the request, while judge reads the raw field text.
			phoneS=phone.getText().toString().trim();
			passS=pass.getText().toString().trim();
			passaS=passagain.getText().toString().trim();
			codeS=code.getText().toString().trim();
			if (judge()) {
				String urlString;
				// 密码放在POST正文中，不进地址
				final HashMap<String, Object> form=new HashMap<String, Object>();
				form.put("password", passS.trim());
				form.put("password1", passaS.trim());
				// Sends the form as a POST to the URL given to execute.
				JSONGet get=new JSONGet(this, this){
					@Override
					public void onPreExecute() {
						showWaiting();
					}

					@Override
					public String doInBackground(String... params) {
						return HttpUtil.sendPost(form, params[0]);
					}
				};
				// Only the number and the SMS code go in the query string.
				urlString=ServerIP.GETBACKPASS+"?mobile="+phoneS
				+"&sms_verify="+codeS;
				get.setResultCode(PASS);
		get.execute(urlString);
			}
			break;
		case R.id.sendCode:
			if (!StringHelper.checkPhoneNumber(phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The label works as the lock: during a countdown it reads 剩余N秒, so taps are ignored
			// until handler message 1 restores 发送验证码.
			if (!sendCode.getText().toString().equals("发送验证码")) {
				return;// 倒计时中不再发送
			}
			String ljString;
			// Unlike the reset request, this one keeps JSONGet's own doInBackground.
			JSONGet get=new JSONGet(this, this){
				@Override
				public void onPreExecute() {
					showWaiting();
				}
			};
			get.setResultCode(CODE);
			ljString=ServerIP.GETYANZM+"?mobile="+phone.getText().toString().trim()+"&msgtype=maintenance";
			get.execute(ljString);
			break;
		default:
			break;
		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		// A null or empty reply, or JSON that fails to parse below, ends in the same network
		// toast.
		if (result!=null&&!"".equals(result)) {
			if (CODE==resultCode) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int success=jsonObject.getInt("success");
					// success 0 means the server refused; its error_msg is shown through handler
					// message 3.
					if (success==0) {
						Message msg=new Message();
						msg.what=3;
						msg.obj=jsonObject.getString("error_msg");
						handler.sendMessage(msg);
					}
					else {
						JSONObject data=jsonObject.getJSONObject("data");
						if (data!=null) {
							// Remembering the number marks a code as sent; judge rejects submit
							// while yanzm is empty.
							yanzm=phone.getText().toString().trim();
							getSecound();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
			else if (PASS==resultCode) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int success=jsonObject.getInt("success");
					if (success==0) {
						Toast.makeText(this,jsonObject.getString("error_msg"),Toast.LENGTH_SHORT).show();
					}
					else {
						// Keeps a locally stored user's password in step with the server; with no
						// stored user only the toast and finish happen.
						UserEntity user=UserService.getUser();
						if (user!=null) {
							user.setUserPass(pass.getText().toString().trim());
							UserService.updateUserEntity(user);
						}
						Toast.makeText(this,jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		}
		else
			{
			Toast.makeText(this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG).show();
			}
	}
	/**
	 * Shows the full count at once, then starts a thread that sleeps one second per tick and posts
	 * a message to the handler after each sleep.
	 */
	public void getSecound()
	{
		sendCode.setText("剩余"+secound+"秒");
		countdown=new Thread(){

			@Override
			public void run() {
				try {
					// Runs secound+1 ticks. With a start of 60, sixty 0-messages show 59 down to 0
					// as secound falls, then the 61st tick sends 1, which restores the label and
					// the start value.
					for (int i=secound;i>=0;i--) {
						Thread.sleep(1000);
						Message msg=new Message();
						msg.what=0;
						secound--;
						if (i==0) {
							msg.what=1;
						}
						handler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}

		};
		countdown.start();
	}

	@Override
	protected void onDestroy() {
		if (countdown!=null) {
			countdown.interrupt();
		}
		super.onDestroy();
	}

	private boolean judge() {
		boolean valid=false;
		// Checks run in order and only the first failing one is toasted; valid stays false unless
		// all of them pass.
		if (!StringHelper.checkPhoneNumber(phone.getText().toString()))
		{
			Toast.makeText(this, "手机号输入错误!", Toast.LENGTH_SHORT).show();
		}
		else if(pass.getText().toString().length()<6){
			Toast.makeText(this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtils.isEmpty(code.getText().toString())) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
		}else if (code.getText().toString().length()!=4) {
			Toast.makeText(this, "请输入验证码的正确长度！", Toast.LENGTH_SHORT).show();
		}
		else if(secound==0||yanzm.equals("")){
			Toast.makeText(this, "验证码已过期！", Toast.LENGTH_SHORT).show();
		}
		else {
			valid=true;
		}
		return valid;
	}
}
