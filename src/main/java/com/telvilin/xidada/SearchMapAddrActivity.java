/*
 * Lets the user search places by keyword in the city stored under "locCity" and returns the chosen
 * place to the caller. onCreate wires the button, the list adapter and the PoiSearch listener.
 * onClick starts an asynchronous search, and onGetPoiResult swaps the adapter's list. onItemClick
 * reads that same list at the tapped position, puts name, city, province and coordinates into the
 * result Intent, and finishes. onDestroy releases the PoiSearch made in onCreate.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.telvilin.xidada.adapter.SearchAddrAdapter;
import com.telvilin.xidada.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址：在当前城市按关键字查找地点，选中后返回 address, city, province, latitude, longitude
 */
public class SearchMapAddrActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnGetPoiSearchResultListener {
	private EditText keyword;
	private SearchAddrAdapter adapter;
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_map_addr);
		keyword = (EditText) findViewById(R.id.keyword);
		findViewById(R.id.searchbtn).setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.addrlist);
		// The list starts empty, so getCount works before the first search returns.
		adapter = new SearchAddrAdapter(this, new ArrayList<PoiInfo>());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// The listener must be set before any searchInCity call, because results arrive only
		// through onGetPoiResult.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
	}

	@Override
	public void onClick(View v) {
		String key = keyword.getText().toString().trim();
		// The text is trimmed first, so a keyword of only spaces is rejected just like an empty
		// one.
		if (key.length() == 0) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
			return;
		}
		poiSearch.searchInCity(new PoiCitySearchOption()
				.city(CarpoolApplication.getInstance().getParem("locCity")).keyword(key));
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		List<PoiInfo> pois = result == null ? null : result.getAllPoi();
		// A null result, a null hit list and an empty one all become an empty list. This clears
		// the old rows and keeps the adapter from ever holding null.
		if (pois == null || pois.size() == 0) {
			pois = new ArrayList<PoiInfo>();
			Toast.makeText(this, "未找到结果", Toast.LENGTH_SHORT).show();
		}
		adapter.list = pois;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PoiInfo poi = adapter.list.get(position);
		Intent intent = new Intent();
		intent.putExtra("address", poi.name);
		intent.putExtra("city", poi.city);
		intent.putExtra("province", poi.province);
		intent.putExtra("latitude", poi.location.latitude + "");
		intent.putExtra("longitude", poi.location.longitude + "");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		super.onDestroy();
	}
}
