/*
 * Collects a car series and a plate number for the logged-in user and submits both in one request.
 * The series comes from ChooseBrandActivity and is kept in fields by onActivityResult. Save runs
 * judge() and then getSubmit(), whose JSONGet reply arrives in getCallback. When success is "1",
 * those fields and the trimmed plate are written into the user, saved by UserService, and the
 * screen closes; otherwise the server's error_msg is shown.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarInfoEditActivity extends BaseActivity implements OnClickListener,InterfaceJSONGet{
	private Button save, chengke;
	private ImageView back;
	private TextView chexi;
	private EditText chepai;
	/**
	 * Set only by onActivityResult from the picker's extras, and read later by getSubmit and
	 * getCallback.
	 */
	private String typeid,brandId,brandname,typename,typeIcon;
	
	private final int CHEXIN=1;
	
	private UserEntity user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_info_edit);
	back=(ImageView) findViewById(R.id.back);
	back.setOnClickListener(this);
	save=(Button) findViewById(R.id.save);
	save.setOnClickListener(this);
	chexi=(TextView) findViewById(R.id.chexi);
	chexi.setOnClickListener(this);
	chepai=(EditText) findViewById(R.id.chepai);
	chengke=(Button) findViewById(R.id.chengke);
	chengke.setOnClickListener(this);
	user=CarpoolApplication.getInstance().getLoginUser();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.save:
			if(judge()){
				getSubmit();
			}
			break;
			
		case R.id.chexi:
		    Intent chexiIntent = new Intent(this,ChooseBrandActivity.class);
		    chexiIntent.putExtra("type", 1);
		    startActivityForResult(chexiIntent, CHEXIN);
			break;
			
		// chengke closes the screen the same way back does, without submitting anything.
		case R.id.chengke:
            finish();
			break;

		default:
			break;
		}
	}
	private void getSubmit() {
		JSONGet jsonGet = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
			}
		};
		try {
			// The plate is URL-encoded as UTF-8 because it can hold non-ASCII text, e.g. the first
			// character of 苏E12345; the brand and type ids are appended as stored.
			String request = ServerIP.EDITCARINFO + "?userid=" + user.getUserId()+"&carno="+URLEncoder.encode(chepai.getText().toString().trim(),"UTF-8")+"&carbrand="+this.brandId+"&cartype="+this.typeid;	
			jsonGet.execute(request);
		} catch (Exception e) {
		}
			
	}
	private boolean judge(){
		// Only lengths are checked: an empty series label fails first, then a trimmed plate
		// shorter than 7 characters, so "苏E1234" (6 characters) is rejected and any longer text
		// passes.
		if(chexi.getText().toString().trim().length()<=0){
			Toast.makeText(this, "请选择车系", Toast.LENGTH_SHORT).show();
			return false;
		}else if(chepai.getText().toString().trim().length()<7){
			Toast.makeText(this, "请输入7位车牌号（苏E12345）", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHEXIN:
				typeid = data.getStringExtra("typeid");
				 brandId = data.getStringExtra("brandId");
				 brandname = data.getStringExtra("brandname");
				 typename = data.getStringExtra("typename");
				 typeIcon = data.getStringExtra("typeIcon");
				// The label joins the brand and type names with no separator.
				chexi.setText(data.getStringExtra("brandname")+data.getStringExtra("typename"));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		// A null or empty reply is treated as a network failure.
		if (result == null || "".equals(result)) {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		}else{
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.getString("success").equals("1")){
				// The plate is read again from the EditText when the reply arrives, so any edit
				// made while the request was pending is what gets stored.
				user.setCarNo(chepai.getText().toString().trim());
				user.setCarBrandId(this.brandId);
				user.setCarTypeId(this.typeid);
				user.setCarBrand(this.brandname);
				user.setCarType(this.typename);
				user.setCarbrandicon(jsonObject.getString("data"));
				UserService.updateUserEntity(user);
				finish();
			}else{
             Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
		}
	}

}
