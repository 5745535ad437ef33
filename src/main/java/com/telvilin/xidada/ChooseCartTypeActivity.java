/*
 * Shows the car types of one brand and hands the chosen one back to the caller. The brand id,
 * brand name and type icon arrive as Intent extras. onCreate fetches that brand's types with a
 * JSONGet tagged 0, and getCallback parses the "data" array with Gson into the list that
 * CarTypeAdapter displays. Tapping a row packs the type together with the incoming brand fields
 * into a RESULT_OK Intent; the back button returns RESULT_CANCELED.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.CarTypeAdapter;
import com.telvilin.xidada.bean.CartType;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.common.Constant;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCartTypeActivity extends BaseActivity implements
		InterfaceJSONGet, OnClickListener, OnItemClickListener {
	/**
	 * Starts empty so the adapter can be attached before the reply arrives. getCallback replaces
	 * it, and onItemClick indexes into this field, so it and adapter.list must point to the same
	 * data.
	 */
	private ArrayList<CartType> list = new ArrayList<CartType>();
	private TextView carName;
	private ImageView back;
	private CarTypeAdapter adapter;
	private ListView listview;
	private UserEntity user;
	Intent intent;// 用来返回数据
	private String brandId;
	private String brandname;
	private String typeIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_cart_type);
		Constant.addClose(this);
		user = CarpoolApplication.getInstance().getLoginUser();
		carName = (TextView) findViewById(R.id.carName);
		brandname = getIntent().getStringExtra("brandname");
		carName.setText(brandname);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		adapter = new CarTypeAdapter(this, list);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
		brandId = getIntent().getStringExtra("brandid");
		typeIcon = getIntent().getStringExtra("typeIcon");
		// onPreExecute shows the waiting indicator. getCallback hides it first on every path,
		// including an empty reply.
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
				ChooseCartTypeActivity.this.showWaiting();
			}
		};
		// For brandid "7" this requests CARTYPE + "?brandid=7". If the extra is absent, string
		// concatenation puts the text "null" into the URL.
		String ljString = ServerIP.CARTYPE + "?brandid=" + brandId;
		get.setResultCode(0);
		get.execute(ljString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		
		if(result == null || "".equals(result)){
			Toast.makeText(this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG).show();
			
			return;
		}
		switch (resultCode) {
		case 0:
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				// "success" is compared as the string "1". Any other value shows the server's
				// error_msg and leaves the current rows unchanged.
				if (jsonObject.getString("success").equals("1")) {
					JSONArray array = jsonObject.getJSONArray("data");
					Gson gson = new Gson();
					// Gson returns a new list. Both this field and adapter.list are pointed at it
					// before notifyDataSetChanged, so the rows on screen and the clicked positions
					// agree.
					list = gson.fromJson(array.toString(),
							new TypeToken<List<CartType>>() {
							}.getType());
					adapter.list = list;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试",
						Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		// The position indexes list directly. The brand id, name and icon are echoed back
		// unchanged so the caller gets the whole selection in one result; the id goes back under
		// the key "brandId", not the incoming "brandid".
		intent.putExtra("typeid", list.get(position).getTypeid());
		intent.putExtra("typename", list.get(position).getTypename());
		intent.putExtra("brandId", brandId);
		intent.putExtra("brandname", brandname);
		intent.putExtra("typeIcon", typeIcon);
		setResult(RESULT_OK, intent);
		finish();
	}

}
