/*
 * Lists the carpool entries a user has published and lets them turn an edit mode on and off in the
 * adapter. onCreate reads userId, carpoolingid, type and TYPE, sets the heading from type and
 * sends one request, picking one of two server lists by TYPE. getCallback parses the data array
 * into CarpoolBean objects, gives them and TYPE to the adapter, and shows one of two empty-state
 * images. The edit and complete buttons swap visibility and flip the adapter's edit flag.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.SFOCartListAdapter;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadRouteActivity extends BaseActivity implements InterfaceJSONGet, View.OnClickListener {

	private ListView listview;
	private ImageView back, noinfo, noinfo1;
	private Button edit, complete;
	private String userId, carpoolingid;
	private int type, TYPE;
	private TextView txt;
	private SFOCartListAdapter adapter;
	public ArrayList<CarpoolBean> list = new ArrayList<CarpoolBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_had_route);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.mListView);
		adapter = new SFOCartListAdapter(this, list);
		listview.setAdapter(adapter);
		noinfo = (ImageView) findViewById(R.id.noinfo);
		noinfo1 = (ImageView) findViewById(R.id.noinfo1);
		txt = (TextView) findViewById(R.id.txt);
		edit = (Button) findViewById(R.id.edit);
		complete = (Button) findViewById(R.id.complete);
		edit.setOnClickListener(this);
		complete.setOnClickListener(this);
		userId = getIntent().getStringExtra("userId");
		carpoolingid = getIntent().getStringExtra("carpoolingid");
		// Both values default to 1 when the extras are missing.
		type = getIntent().getIntExtra("type", 1);
		TYPE = getIntent().getIntExtra("TYPE", 1);
		if (type == 1) {
			txt.setText("车主发布信息");
		} else {
			txt.setText("乘客发布信息");
		}
		// TYPE 1 loads XDDCENTERLIST and hides the edit button; any other value loads
		// CARPOOLCENTERLIST and offers editing.
		if (TYPE == 1) {
			edit.setVisibility(View.GONE);
			getList2();
		} else {
			edit.setVisibility(View.VISIBLE);
			getList1();
		}
	}

	/**
	 * 拼车中心已发布
	 */
	private void getList1() {
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
				// Shows the waiting indicator, which getCallback hides whatever the outcome.
				showWaiting();
			}

		};
		String urlString = ServerIP.CARPOOLCENTERLIST + "?userid=" + userId + "&type=" + type;
		get.execute(urlString);
	}

	/**
	 * 西嘟嘟已发布
	 */
	private void getList2() {
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
				showWaiting();
			}

		};
		String urlString = ServerIP.XDDCENTERLIST + "?type=" + type + "&userid=" + userId;
		get.execute(urlString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.edit:
			// Edit mode is entered only when the adapter has rows; otherwise a toast suggests
			// publishing.
			if (adapter.list.size() > 0) {
				complete.setVisibility(View.VISIBLE);
				edit.setVisibility(View.GONE);
				adapter.setEdit(true);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "没有可编辑的订单，快去发布吧", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.complete:
			complete.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	public void getCallback(int id, String result) {
		hideWaiting();
		JSONObject jsonObject;
		try {
			if (result != null && !"".equals(result)) {
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// This local shadows the field, so the adapter gets the parsed beans while the
					// field keeps its initial empty list.
					ArrayList<CarpoolBean> list;
					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<CarpoolBean>>() {
					}.getType());
					adapter.setTYPE(TYPE);
					adapter.list = list;
					adapter.notifyDataSetChanged();
					// With no rows, TYPE 1 shows noinfo1 and any other value shows noinfo; with
					// rows, both are hidden.
					if (list.size() == 0) {
						if (TYPE == 1) {
							noinfo1.setVisibility(View.VISIBLE);
						} else {
							noinfo.setVisibility(View.VISIBLE);
						}
					} else {
						noinfo.setVisibility(View.GONE);
						noinfo1.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
		}
	}

}
