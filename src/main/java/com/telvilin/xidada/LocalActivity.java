/*
 * Lets the user pick a place by moving a map: the screen point at the centre of the map view is
 * reverse-geocoded each time a map move ends, and the address found is shown and handed back to
 * the caller when the sure button is pressed. Startup reads the stored city, coordinates and
 * address, centres the map there and runs the first lookup. Location fixes from the client move
 * the map to the device position. The latest lookup result is kept in point, which the geocoder
 * callback writes and the confirm branch reads. A result from the search screen is passed straight
 * back instead.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navi.location.BDLocation;
import com.baidu.navi.location.BDLocationListener;
import com.baidu.navi.location.LocationClient;
import com.baidu.navi.location.LocationClientOption;
import com.telvilin.xidada.adapter.SearchAddrAdapter;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.view.MyIcon;

import java.util.ArrayList;

/**
 * 地图选点
 */
public class LocalActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener,
		OnGetGeoCoderResultListener, BDLocationListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private BaiduMap map;
	private MapView mapView;
	private GeoCoder geoCoder;
	private Button locate;
	private TextView txtsearch;
	private LocationClient locationClient;
	/**
	 * Set by the locate button so the next location fix is treated as an explicit request; cleared
	 * once that fix is handled.
	 */
	private boolean isRequest;
	private SearchAddrAdapter adapter;
	private TextView sure;
	private ImageView back;
	private TextView showAddr;
	private MyIcon mi;
	/**
	 * city holds the stored locCity and is compared with each lookup's city to decide whether the
	 * city name is shown.
	 */
	private String city, longitude, latitude, addr;
	/**
	 * Last reverse-geocode result that had address details; null until the first one arrives, and
	 * the confirm branch shows a toast while it is null.
	 */
	private ReverseGeoCodeResult point;
	private ArrayList<PoiInfo> firstPoi;

	/**
	 * Screen position, in map view pixels, that is turned into a LatLng after each move; it stays
	 * (0,0) until the first layout pass.
	 */
	private Point centerPoint = new Point();
	// 搜索地址页面的请求码
	private final int SEARCH = 0;
	// 来自 Intent 的 type 参数，传给 MyIcon
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local);
		type = getIntent().getIntExtra("type", 0);
		isRequest = false;
		// All four values come from stored application parameters; latitude and longitude must be
		// numeric strings because initialMap parses them.
		city = CarpoolApplication.getInstance().getParem("locCity");
		longitude = CarpoolApplication.getInstance().getParem("Longitude");
		latitude = CarpoolApplication.getInstance().getParem("Latitude");
		addr = CarpoolApplication.getInstance().getParem("address");
		initialViews();
		initialMap();
		showAddr.setVisibility(View.GONE);
		locate = (Button) findViewById(R.id.locate);
		locate.setOnClickListener(this);
	}

	private void initialViews() {
		txtsearch = (TextView) findViewById(R.id.txtsearch);
		txtsearch.setOnClickListener(this);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int width = mapView.getWidth();
						int height = mapView.getHeight();
						// Example: a 1080 by 1500 view gives a centre of (540, 750).
						centerPoint.set(width / 2, height / 2);
						// Removed after the first pass so later layouts do not recompute the
						// centre.
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
		mi = new MyIcon(this, type);
		// The icon view is added over the whole window, on top of the inflated layout.
		getWindow().addContentView(mi, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
		showAddr = (TextView) findViewById(R.id.showAddr);
		showAddr.setText(addr);
		showAddr.setOnClickListener(this);
	}

	

	private void initialMap() {
		mapView.removeViewAt(1);
		mapView.showZoomControls(false);
		map = mapView.getMap();
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setCompassEnabled(false);
		map.setOnMapStatusChangeListener(this);

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Scan interval for repeated fixes; requestLocation in requestLocClick asks for a fix on
		// demand.
		option.setScanSpan(3000000);
		option.setAddrType("all");
		// bd09ll coordinates match the LatLng values the Baidu map uses, so fixes can be applied
		// to the map without conversion.
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.start();
		
		// Double.parseDouble throws if the stored value is null or not a number, so startup
		// depends on those parameters being set.
		LatLng center = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		MapStatusUpdate us = MapStatusUpdateFactory.newLatLng(center);
		map.animateMapStatus(us);
		// The first lookup uses the stored point directly, because centerPoint may not be measured
		// yet.
		search(center);
	}

	private void search(LatLng latLng) {
		// Asynchronous; the answer arrives in onGetReverseGeoCodeResult.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Refreshed on every resume so the same-city check uses the current stored city.
		city = CarpoolApplication.getInstance().getParem("locCity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops fixes while the screen is hidden; onDestroy does not stop the client, so this is
		// where it ends.
		locationClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		geoCoder.destroy();
		mapView.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {		//正向解析
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
		// A result without address details leaves the previous point and text unchanged.
		if(ac!=null){															//如果取得地址
			point = result;
			showAddr.setVisibility(View.VISIBLE);
			// Same city: the city is dropped, so "district street number" is shown; otherwise the
			// city is put in front.
			if(city.equals(ac.city)){										//判断是否在同一城市
				showAddr.setText(ac.district + ac.street + ac.streetNumber);
			}else{
				showAddr.setText(ac.city + ac.district + ac.street + ac.streetNumber);
			}
		}
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Reads the map coordinate under the fixed centre after each pan or zoom.
		LatLng latLng = map.getProjection().fromScreenLocation(centerPoint);
		search(latLng);
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// The direction is fixed at 100 and the accuracy circle uses the fix radius.
			MyLocationData mld = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100f).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			map.setMyLocationData(mld);
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
			map.animateMapStatus(status);
			if (isRequest) {
				// Cleared first so only the fix after a locate press takes this branch.
				isRequest = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				map.animateMapStatus(u);
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
	}
	
	public void requestLocClick() {
		isRequest = true;
		// Started again here, since onStop stops the client whenever the screen is left.
		locationClient.start();
		locationClient.requestLocation();
		Toast.makeText(this, "正在定位......", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtsearch:
			Intent intent=new Intent(this,SearchMapAddrActivity.class);
			startActivityForResult(intent, SEARCH);
			break;
		case R.id.sure:
			// Rejects an empty label and the two placeholder texts, so a label that never held a
			// lookup result cannot be confirmed.
			if(showAddr.getText().toString().length() <= 0 || showAddr.getText().toString().equals("获取位置中...") || showAddr.getText().toString().equals("请选择地址")){
				Toast.makeText(this, "请选择地点", Toast.LENGTH_SHORT).show();
				break;
			}
			if(point != null){
				Intent addrIntent = new Intent();
				// Strips the city from the label. Example: a label of city B plus "district street
				// 5", with point's city B, returns "district street 5".
				addrIntent.putExtra("address", showAddr.getText().toString().replace(point.getAddressDetail().city , ""));
				addrIntent.putExtra("city", point.getAddressDetail().city);
				addrIntent.putExtra("province", point.getAddressDetail().province);
				double a = point.getLocation().latitude;
				double o = point.getLocation().longitude;
				// Coordinates are returned as strings built by concatenation, taken from the
				// lookup result rather than the map centre.
				addrIntent.putExtra("latitude",a+"");
				addrIntent.putExtra("longitude",o+"");
				setResult(RESULT_OK, addrIntent);
				finish();
			}else{
				Toast.makeText(this, "请选择地点", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.locate:
			requestLocClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Returns the chosen entry's city, name and coordinates in the same string form as the
		// confirm branch.
		intent.putExtra("city", firstPoi.get(position).city);
		intent.putExtra("address", firstPoi.get(position).name);
		double a = firstPoi.get(position).location.latitude;
		double o = firstPoi.get(position).location.longitude;
		intent.putExtra("latitude",a+"");
		intent.putExtra("longitude",o+"");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SEARCH:
				// The search screen's result Intent is forwarded unchanged; a result that is not
				// RESULT_OK leaves this screen open.
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
