/*
 * Lists one user's carpool posts, picked by the userId and type extras, and opens a post's detail
 * on tap. onCreate wires an adapter that starts empty and sends the request. getCallback parses
 * the reply's data array with Gson and swaps it into the adapter, and onItemClick reads from that
 * same adapter list.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class OtherRouteActivity extends BaseActivity implements
		InterfaceJSONGet, View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView back, noinfo;
	private ListView listview;
	/**
	 * Only the empty list the adapter starts with; replies replace adapter.list and never fill
	 * this one.
	 */
	public ArrayList<CarpoolBean> list;
	private SFOCartListAdapter adapter;
	private int type;
	private String userId;
	private TextView txt;
	{
		list = new ArrayList<CarpoolBean>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_routes);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.mListView);
		listview.setOnItemClickListener(this);
		adapter = new SFOCartListAdapter(this, list);
		listview.setAdapter(adapter);
		noinfo = (ImageView) findViewById(R.id.noinfo);
		txt = (TextView) findViewById(R.id.txt);
		userId = getIntent().getStringExtra("userId");
		// A missing type extra defaults to 1, which shows the car-owner heading; any other value
		// shows the passenger heading.
		type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			txt.setText("车主发布信息");
		} else {
			txt.setText("乘客发布信息");
		}
		getList1();
	}

	/**
	 * No result code is set because this screen sends only one kind of request; userId and type go
	 * into the query as they are.
	 */
	private void getList1() {
		JSONGet get = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {

			}

		};
		String urlString = ServerIP.CARPOOLCENTERLIST + "?userid=" + userId
				+ "&type=" + type;
		get.execute(urlString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		JSONObject jsonObject;
		if (result != null && !"".equals(result)) {
			try {
				jsonObject = new JSONObject(result);
				// The data array becomes a new list that replaces the adapter's, and the no-info
				// image shows only when it is empty. A failed reply shows error_msg, and JSON that
				// lacks these fields ends in the generic error toast.
				if (jsonObject.getString("success").equals("1")) {
					JSONArray array = jsonObject.getJSONArray("data");
					Gson gson = new Gson();
					ArrayList<CarpoolBean> list = gson.fromJson(
							array.toString(),
							new TypeToken<List<CarpoolBean>>() {
							}.getType());

					adapter.list = list;
					adapter.notifyDataSetChanged();
					if (list.size() == 0) {
						noinfo.setVisibility(View.VISIBLE);
					} else {
						noinfo.setVisibility(View.GONE);
					}

				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CaringDetailActivity.class);
		// position indexes adapter.list, the list getCallback last put in; lineflag true is passed
		// on to the detail screen.
		intent.putExtra("id", adapter.list.get(position).getCarpoolingid());
		intent.putExtra("lineflag", true);
		startActivity(intent);
	}

}
