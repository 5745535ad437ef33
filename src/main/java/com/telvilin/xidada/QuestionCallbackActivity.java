/*
 * Collects a feedback message and a contact phone number, checks both, and sends them to the
 * server's feedback endpoint as a GET request through JSONGet. A click on submit leads to
 * sendData, which shows the waiting dialog in onPreExecute and starts the request. JSONGet then
 * passes the response body to getCallback, which hides the dialog and either shows the server's
 * error or shows its reply and closes the screen.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.utils.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCallbackActivity extends BaseActivity implements View.OnClickListener,InterfaceJSONGet{

	private ImageView back;
	private Button submit;//提交
	private EditText content;//内容
	private EditText phone;//电话
	private UserEntity user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_callback);
		// The logged-in user is read once here and supplies the userid parameter in sendData,
		// which dereferences it without a check.
		user=CarpoolApplication.getInstance().getLoginUser();
		submit=(Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		content=(EditText) findViewById(R.id.content);
		phone=(EditText) findViewById(R.id.phone);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.submit:
			// The phone is checked before the content, so when both are invalid only the phone
			// message appears.
			if (!StringHelper.checkPhoneNumber(phone.getText().toString())) {
				Toast.makeText(this, "请输入您正确的联系方式", Toast.LENGTH_SHORT).show();
			}else {
				if (StringHelper.isNull(content.getText().toString())) {
					Toast.makeText(this, "反馈信息不能为空！", Toast.LENGTH_SHORT).show();
				}else {
					sendData();
				}
			}
			break;
		}
	}
	
	private void sendData(){
		JSONGet get = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
				showWaiting();
			}
		};
			try {
				// Only the question text is URL-encoded, and its line breaks are removed first so
				// it goes out as a single line; userid and phone are appended as they are.
				String ljString = ServerIP.SENDFAQ+"?&userid="+user.getUserId()+"&phone="+phone.getText().toString().trim()+"&question="+URLEncoder.encode(content.getText().toString().trim().replace("\n", ""), "UTF-8");
				get.execute(ljString);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	}
	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if (result == null || "".equals(result)) {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only a success value of exactly "0" counts as failure; any other value shows the
				// data field and closes the screen. A body that is not JSON or lacks these keys
				// lands in the catch below.
				if (jsonObject.getString("success").equals("0")) {
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	}

}
