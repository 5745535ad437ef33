/*
 * Lets the user search for a friend by phone number. A number that passes
 * StringHelper.checkPhoneNumber is sent as a GET query to the search endpoint, with a waiting
 * indicator shown before the request starts. getCallback hides the indicator, parses the JSON
 * reply and either opens the first match's profile or shows a toast explaining why not.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.utils.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriend3Activity extends BaseActivity implements View.OnClickListener,InterfaceJSONGet {
	private ImageView back;
	private EditText content;
	private Button confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend3);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		content=(EditText) findViewById(R.id.content);
		confirm=(Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}
	private void searchFriend(){
		// The subclass only overrides onPreExecute so the waiting indicator appears before the
		// request runs. The result comes back through getCallback.
		JSONGet task=new JSONGet(AddFriend3Activity.this, this){
			@Override
			public void onPreExecute() {
				AddFriend3Activity.this.showWaiting();
			}
		};
		// The typed text is appended as-is as the mobile query parameter.
		String url = ServerIP.SEARCHFRIEND + "?mobile=" + content.getText().toString();
		task.execute(url);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confirm:
			// An invalid number only shows a toast and sends no request.
			if(StringHelper.checkPhoneNumber(content.getText().toString())){
				searchFriend();
			}else{
				Toast.makeText(AddFriend3Activity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
	}
	@Override
	public void getCallback(int status, String result) {
		hideWaiting();
		if(result!=null&&!"".equals(result)){
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("success").equals("1")) {
					JSONArray jsons = json.getJSONArray("data");
					// Success with an empty data array means no user has that number.
					if(jsons.length()==0){
						Toast.makeText(getApplicationContext(), "该用户不存在", Toast.LENGTH_LONG).show();
					}
					else{
						Intent intent=new Intent(AddFriend3Activity.this,MyFriendInfomationActivity.class);
						// Only the first match is used. Its "userid" value is passed to the
						// profile screen under the extra key "userId".
						JSONObject userAccounts=jsons.getJSONObject(0);
						intent.putExtra("userId", userAccounts.getString("userid"));
						startActivity(intent);
					}
				}else{
					// When success is not "1", the server's error_msg text is shown as-is.
					Toast.makeText(AddFriend3Activity.this, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}
}
