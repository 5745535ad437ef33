/*
 * Shows the logged-in user's car series, plate and frame number, and lets the user change each one
 * in another screen. Plate and frame edits go to ChangeMyInfoActivity, and on RESULT_OK the fields
 * are read again from the application's login user. Picking a series in ChooseBrandActivity
 * instead calls change(), a JSONGet request whose reply reaches getCallback tagged CHANGECHEXI.
 * Only a success value of "1" writes the choice into the user and saves it through UserService, so
 * the picked ids and names must already be in fields when that reply arrives.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarInfoActivity extends BaseActivity implements OnClickListener, InterfaceJSONGet {
	private TextView chexi, chepai, chejia;
	private ImageView back;
	private Button submit;
	private String typeid, brandId, brandname, typename;

	private UserEntity user;
	/**
	 * CHANGEINFO and CHEXI are request codes for startActivityForResult, while CHANGECHEXI tags
	 * the network reply; CHANGEINFO and CHANGECHEXI share the value 1 without clashing because
	 * they are matched in different methods.
	 */
	private final int CHANGEINFO = 1;
	private final int CHEXI=2;
	private final int CHANGECHEXI=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_info);
		// The user's getters are called just below without a null check, so a login user must
		// exist whenever this screen is created.
		user=CarpoolApplication.getInstance().getLoginUser();
		chexi = (TextView) findViewById(R.id.chexi);
		chexi.setOnClickListener(this);
		chepai = (TextView) findViewById(R.id.chepai);
		chejia = (TextView) findViewById(R.id.chejia);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		chepai.setOnClickListener(this);
		chejia.setOnClickListener(this);
		
		chexi.setText(user.getCarType());
		chepai.setText(user.getCarNo());
		chejia.setText(user.getCarfnum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.chexi:
			Intent chexiIntent = new Intent(this,
					ChooseBrandActivity.class);
			// The integer 1 under "type" is passed to ChooseBrandActivity, and the picked ids
			// return through onActivityResult under CHEXI.
			chexiIntent.putExtra("type", 1);
			startActivityForResult(chexiIntent, CHEXI);
			break;

		case R.id.chepai:
			Intent chepai = new Intent(this, ChangeMyInfoActivity.class);
			chepai.putExtra("name", "车牌号码: ");
			chepai.putExtra("content", this.chepai.getText().toString());
			// The field kind is sent as a string ("5" for the plate here, "6" for the frame
			// below), together with a label and the current text, so the editor opens with the
			// value now shown.
			chepai.putExtra("type", "5");
			startActivityForResult(chepai, CHANGEINFO);
			break;

		case R.id.chejia:
			Intent chejia = new Intent(this, ChangeMyInfoActivity.class);
			chejia.putExtra("name", "车架号码: ");
			chejia.putExtra("content", this.chejia.getText().toString());
			chejia.putExtra("type", "6");
			startActivityForResult(chejia, CHANGEINFO);
			break;

		default:
			break;
		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		// A null or empty reply is treated as a network failure, and parsing is skipped.
		if (result == null || "".equals(result)) {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		}
		switch (resultCode) {
		case CHANGECHEXI:
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("success").equals("1")){
					user.setCarBrand(brandname);
					user.setCarBrandId(brandId);
					user.setCarType(typename);
					user.setCarTypeId(typeid);
					// The server's "data" string becomes the brand icon; the entity is saved
					// before the label changes, so the stored user and the screen agree.
					user.setCarbrandicon(jsonObject.getString("data"));
					UserService.updateUserEntity(user);
					chexi.setText(typename);
				}else{
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 车系
	 * @param carbrand
	 * @param cartype
	 */
	private void change(String carbrand, String cartype) {
		JSONGet jsonGet = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
			}

		};
		// The ids passed in from onActivityResult go straight into the query, e.g. change("12",
		// "34") for user 8 requests CHANGECARINFO?userid=8&carbrand=12&cartype=34.
		String request = ServerIP.CHANGECARINFO + "?userid=" + user.getUserId()
				+ "&carbrand=" + carbrand + "&cartype=" + cartype;
		jsonGet.setResultCode(CHANGECHEXI);
		jsonGet.execute(request);
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or editor changes nothing here, but super receives every result
		// either way.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHANGEINFO:
				// This branch reads nothing from data; all three fields are shown again from the
				// login user, fetched anew.
				user = CarpoolApplication.getInstance().getLoginUser();
				chexi.setText(user.getCarBrand()+ user.getCarType());
				chepai.setText(user.getCarNo());
				chejia.setText(user.getCarfnum());
				break;
				
			// The chosen ids and names are kept in fields so that getCallback can apply and show
			// them once the server confirms change().
			case CHEXI:
				typeid = data.getStringExtra("typeid");
				brandId = data.getStringExtra("brandId");
				brandname = data.getStringExtra("brandname");
				typename = data.getStringExtra("typename");
				change(brandId, typeid);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
