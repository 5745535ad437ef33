/*
 * Lists the cities of one province and saves the tapped city as the user's city. onCreate requests
 * the cities for the provinceId extra with result code 0. A tap sends a change-info request with
 * code 1, type "3" and value "provinceid-regionid". Both replies land in getCallback, which tells
 * them apart by code. When the save succeeds, the name held in city is written into the login user
 * and persisted through UserService, and RESULT_OK is returned.
 */
package com.telvilin.xidada;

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
import com.telvilin.xidada.adapter.AddrAdapter;
import com.telvilin.xidada.bean.ProvinceCityBean;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 选择城市
 * */
public class CityActivity extends BaseActivity implements InterfaceJSONGet,
		OnClickListener {
	/**
	 * Shared with AddrAdapter, and row clicks index into it. Filling it with addAll keeps the list
	 * object the adapter was built with.
	 */
	private List<ProvinceCityBean> cityList = new ArrayList<ProvinceCityBean>();
	private UserEntity user;
	private JSONGet get;

	private ListView listView;
	private TextView titles;
	private ImageView backPage;
	private AddrAdapter adapter;
	/**
	 * city holds the name from the latest tap until the code-1 reply arrives; that name is what
	 * gets stored on success.
	 */
	private String provinceid, city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_province);
		user = CarpoolApplication.getInstance().getLoginUser();
		initViews();
		provinceid = getIntent().getStringExtra("provinceId");
		get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
				CityActivity.this.showWaiting();
			}
		};
		String urlString = ServerIP.CITY + "?" + "provinceid=" + provinceid;
		get.setResultCode(0);
		get.execute(urlString);

	}

	/**
	 * 选择城市上传
	 */
	private void change(String type, String value) {
		// onPreExecute is empty, so no waiting indicator appears for this request, although
		// getCallback still calls hideWaiting.
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
			}
		};
		// For user 42, province 11 and region 1101 the URL ends in
		// ?userid=42&type=3&value=11-1101.
		String urlString = ServerIP.CHNAGEINFO + "?" + "userid="
				+ user.getUserId() + "&" + "type=" + type + "&" + "value="
				+ value;
		get.setResultCode(1);
		get.execute(urlString);
	}

	private void initViews() {
		titles = (TextView) findViewById(R.id.titles);
		titles.setText("请选择城市");
		backPage = (ImageView) findViewById(R.id.backPage);
		backPage.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the city already stored on the user only shows a toast and sends no
				// request. The comparison calls equals on the user's current city name.
				if (user.getCityName().equals(
						cityList.get(position).getName())) {
					Toast.makeText(CityActivity.this, "新信息和旧信息一样",
							Toast.LENGTH_SHORT).show();
				} else {
					change(
							"3",
							provinceid + "-"
									+ cityList.get(position).getRegionid());
					// Stored here so the code-1 reply can copy it into the user.
					city = cityList.get(position).getName();
				}
			}
		});
		adapter = new AddrAdapter(this, cityList);
		listView.setAdapter(adapter);
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if(result == null || "".equals(result)){
			Toast.makeText(this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG).show();
			
			return;
		}
		JSONObject jsonObject = null;
		switch (resultCode) {
		case 0:
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					JSONArray array = jsonObject.getJSONArray("data");
					Gson gson = new Gson();
					List<ProvinceCityBean> list = gson.fromJson(
							array.toString(),
							new TypeToken<List<ProvinceCityBean>>() {
							}.getType());
					// addAll appends to the existing list; onCreate triggers the load only once
					// per activity.
					cityList.addAll(list);
					adapter.list = cityList;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A parse failure is only logged; unlike the other screens, no toast is shown, and
				// the list stays empty.
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					Toast.makeText(this,
							jsonObject.getString("data"), Toast.LENGTH_SHORT)
							.show();
					// The login user is changed and saved only after the server confirms the
					// change.
					user.setCityName(city);
					UserService.updateUserEntity(user);
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backPage:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;

		}
	}
}
