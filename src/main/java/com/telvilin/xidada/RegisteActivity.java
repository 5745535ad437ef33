/*
 * Runs the first registration step: the user requests an SMS code for a phone number, then submits
 * the number and the code for the server to check. On success it moves on to RegisteNextActivity.
 * Both requests go through JSONGet and return to getCallback, which tells them apart by the result
 * code set on each request. A background countdown thread posts to handler once a second to update
 * the send button. When the countdown ends, handler unlocks the number and clears yanzm, which
 * judge requires to be non-empty before step one may be sent.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.common.Constant;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends BaseActivity implements View.OnClickListener,InterfaceJSONGet{

	private EditText phone;//手机号
	private EditText yzcode;//验证码
	private Button sendcode;//发送验证码
	private Button next;//下一步
	private ImageView back;//返回
	
	private String yanzm="";//验证码已发往的手机号，倒计时结束时清空；验证码由服务器核对
	
	/**
	 * Starts at Constant.SECONDE. It is decremented by the countdown thread, read by handler and
	 * judge, and reset by handler when the countdown ends.
	 */
	private int secound=Constant.SECONDE;//验证码倒计时	
	private Thread countdown;//倒计时线程，离开页面时停止
	/**
	 * CODE and REGIST share the value 1 without clashing: CODE is a JSONGet result code checked in
	 * getCallback, while REGIST is a request code checked in onActivityResult.
	 */
	private final int CODE=1;
	private final int REGISTSTEP1=2;
	private final int REGIST=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		
		phone=(EditText) findViewById(R.id.phone);
		yzcode=(EditText) findViewById(R.id.yzcode);
		sendcode=(Button) findViewById(R.id.sendcode);
		next=(Button) findViewById(R.id.next);
		back=(ImageView) findViewById(R.id.back);
		sendcode.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// Cursors stay hidden until a field is touched. The touch listeners return false so the
		// touch still reaches the EditText and focuses it.
		phone.setCursorVisible(false);
		yzcode.setCursorVisible(false);
		phone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				phone.setCursorVisible(true);// 再次点击的时候显示出来
				return false;
			}
		});
		yzcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				yzcode.setCursorVisible(true);// 再次点击的时候显示出来
				return false;
			}
		});
		
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This only recolours the send button at exactly 11 characters; the real number
				// check happens on click.
				if(s.toString().length()==11){
					sendcode.setBackgroundResource(R.color.main_color_blue);
				}else{
					sendcode.setBackgroundResource(R.color.light_gray);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			if(judge()){
				JSONGet get = new JSONGet(this, this) {
					@Override
					public void onPreExecute() {
						showWaiting();
					}
				};
				get.setResultCode(REGISTSTEP1);
				String ljString = ServerIP.REGISTSTEP+"?mobile="+phone.getText().toString().trim()+"&sms_verify="+yzcode.getText().toString().trim()+"&step=1";
				get.execute(ljString);
			}
			break;
		case R.id.sendcode:
			if(phone.getText().toString().length()==11&&StringHelper.checkPhoneNumber(phone.getText().toString())){
				// The button text doubles as the countdown state. While it shows the seconds left
				// this branch is skipped, so a new code cannot be requested until handler restores
				// the label.
				if(sendcode.getText().toString().equals("获取验证码")){
				JSONGet get = new JSONGet(this, this) {
					@Override
					public void onPreExecute() {
						showWaiting();
					}
				};
				get.setResultCode(CODE);
				String ljString = ServerIP.GETYANZM+"?mobile="+phone.getText().toString()+"&msgtype=maintenance";
				get.execute(ljString);
				}
			}else{
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
	
	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if (result == null || "".equals(result)) {
			Toast.makeText(RegisteActivity.this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int success = jsonObject.getInt("success");
				if(success==1){
					switch (resultCode) {
					case CODE:
						JSONObject data = jsonObject.getJSONObject("data");
						if (data != null) {
							// The number field is locked while a code is pending, keeping the code
							// tied to the number stored in yanzm.
							phone.setEnabled(false);
							yanzm=phone.getText().toString();
							sendcode.setText("剩余" + secound
									+ "秒");

							countdown=new Thread() {
								@Override
								public void run() {
									try {
										// The loop runs secound+1 times, once per second. Starting
										// from 3, the ticks show 2, 1 and 0 seconds left; on the
										// fourth tick i is 0, and message 1 resets the button and
										// the counter.
										for (int i = secound; i >= 0; i--) {
											Thread.sleep(1000);
											Message msg = new Message();
											msg.what = 0;// 发送0(验证码倒计时)
											secound--;
											if (i == 0) {
												msg.what = 1;// 发送1(验证码倒计时结束)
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
						break;
					case REGISTSTEP1:
						Intent nextIntent=new Intent(this, RegisteNextActivity.class);
						nextIntent.putExtra("phone", phone.getText().toString());
						startActivityForResult(nextIntent, REGIST);
						break;
					default:
						break;
					}
				}else{
					Toast.makeText(this, jsonObject.getString("error_msg"),Toast.LENGTH_SHORT).show();
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendcode.setText("剩余" + secound + "秒");
				break;
			case 1:
				// When the countdown is over, this unlocks the number, restores the counter and
				// the label, and clears yanzm so judge asks for a new code.
				phone.setEnabled(true);
				secound = Constant.SECONDE;
				sendcode.setText("获取验证码");
				yanzm="";
				break;
			case 3:
				Toast.makeText(RegisteActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	private boolean judge() {
		if (phone.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入手机号进行验证", Toast.LENGTH_SHORT).show();
			return false;
		} else if (phone.getText().toString().trim().length()!= 11||!StringHelper.checkPhoneNumber(phone.getText().toString().trim())) {
			Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
			return false;
		}else if(secound==0||yanzm.equals("")){
			Toast.makeText(this, "请获取验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if(countdown!=null){
			// Interrupting breaks the sleep, and the InterruptedException ends the loop, so no
			// more countdown messages are posted once the screen is gone.
			countdown.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REGIST:
			// Success in the next step is passed up as RESULT_OK and this screen closes too; any
			// other result leaves the user here.
			if(resultCode==RESULT_OK){
				this.setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
