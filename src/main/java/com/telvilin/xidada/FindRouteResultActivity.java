/*
 * Shows carpool search or recommendation results for a start and end point, both as a list and as
 * a Baidu map, and switches between the two when a button is tapped. onCreate reads the
 * coordinates, cities, type and publish values from the Intent, starts a location client, centres
 * the map on the start point and calls getOrder. The response arrives in getCallback, which
 * replaces carlist and the adapter's list with the parsed beans and then calls initOverlay.
 * initOverlay places one marker per bean and gives it the bean's list index as z-index, so a
 * marker tap can find the bean again. The locate button sets isRequest, so the next location fix
 * recentres the map.
 */
package com.telvilin.xidada;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navi.location.BDLocation;
import com.baidu.navi.location.BDLocationListener;
import com.baidu.navi.location.LocationClient;
import com.baidu.navi.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.SFCartListAdapter;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.view.DialogAddressShun;
import com.telvilin.xidada.view.ZoomControlView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindRouteResultActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONGet, AdapterView.OnItemClickListener {

	private ImageView back, noinfo;
	private Button list, map, locate;
	private RelativeLayout mapview, listv;
	/**
	 * Coordinates stay as strings: they go into the query unchanged and are parsed with
	 * Double.parseDouble when the map is centred, so a missing or non-numeric extra makes onCreate
	 * throw.
	 */
	private String slongitude, slatitude, elongitude, elatitude, scity, ecity;
	private Toast toast;
	private TextView tv_head_title, txt;
	private ListView mListView;
	/**
	 * type 1 selects the car-owner titles and icons and any other value the passenger ones;
	 * publish 1 selects the recommendation titles and the banner and empty-result handling in
	 * getCallback.
	 */
	private int type, publish;

	private ZoomControlView zcvZomm;
	/**
	 * Replaced as a whole in getCallback; marker z-indexes are positions in this list.
	 */
	public ArrayList<CarpoolBean> carlist = new ArrayList<CarpoolBean>();

	public MyLocationListenner myListener = new MyLocationListenner();

	MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	boolean isFirstLoc = true; // 是否首次定位
	private SFCartListAdapter adapter;
	private UserEntity user;
	
	private Dialog addressDialog;

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_route_result);
		user = CarpoolApplication.getInstance().getLoginUser();
		toast = initToast();
		slongitude = getIntent().getStringExtra("slongitude");
		slatitude = getIntent().getStringExtra("slatitude");
		elongitude = getIntent().getStringExtra("elongitude");
		elatitude = getIntent().getStringExtra("elatitude");
		scity = getIntent().getStringExtra("scity");
		ecity = getIntent().getStringExtra("ecity");
		type = getIntent().getIntExtra("type", 0);
		publish = getIntent().getIntExtra("publish", 0);
		back = (ImageView) findViewById(R.id.back);
		noinfo = (ImageView) findViewById(R.id.noinfo);
		listv = (RelativeLayout) findViewById(R.id.listv);
		list = (Button) findViewById(R.id.list);
		map = (Button) findViewById(R.id.map);
		locate = (Button) findViewById(R.id.locate);
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		txt = (TextView) findViewById(R.id.txt);
		// The title depends on both values: publish 1 gives the recommended-route titles, any
		// other value the search-result titles, each split by type.
		if (publish == 1) {
			if (type == 1) {
				tv_head_title.setText("推荐车主路线");
			} else {
				tv_head_title.setText("推荐乘客路线");
			}
		} else {
			if (type == 1) {
				tv_head_title.setText("车主查找结果");
			} else {
				tv_head_title.setText("乘客查找结果");
			}
		}

		locate.setOnClickListener(this);
		list.setOnClickListener(this);
		map.setOnClickListener(this);
		mapview = (RelativeLayout) findViewById(R.id.mapview);
		back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		adapter = new SFCartListAdapter(this, carlist);
		mListView.setAdapter(adapter);
		// Touching the list hides the txt banner; returning false lets the list still scroll and
		// deliver item clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				txt.setVisibility(View.GONE);
				return false;
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 500 ms, each delivered to myListener, which moves the own-position
		// dot.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

		// LatLng takes latitude first, so slatitude "34.2" and slongitude "108.9" give
		// LatLng(34.2, 108.9).
		LatLng ll = new LatLng(Double.parseDouble(slatitude), Double.parseDouble(slongitude));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// initOverlay sets each marker's z-index to its list position, so the marker with
				// z-index 2 opens the dialog for carlist.get(2).
				int i = marker.getZIndex();
				getParkInfor(carlist.get(i));
				return true;
			}
		});

		zcvZomm = (ZoomControlView) findViewById(R.id.ZoomControlView);
		zcvZomm.setMapView(mMapView);
		// Called last, so the adapter, map and marker listener already exist when the response
		// arrives.
		getOrder();

	}

	/**
	 * Created with the activity and recycled in onDestroy; the type field picks one for every
	 * marker.
	 */
	private BitmapDescriptor chengke = BitmapDescriptorFactory.fromResource(R.drawable.chengke_l),
			chezhu = BitmapDescriptorFactory.fromResource(R.drawable.chezhu_l);

	/**
	 * Adds a marker for each bean in carlist, then animates the map back to the start point.
	 */
	public void initOverlay() {

		for (int i = 0; i < carlist.size(); i++) {
			OverlayOptions ov;
			// getSmapy is read as latitude and getSmapx as longitude, the same pairing as the
			// query, where mapx carries slongitude and mapy carries slatitude.
			LatLng point = new LatLng(Double.parseDouble((carlist.get(i).getSmapy())),
					Double.parseDouble(carlist.get(i).getSmapx()));

			// 添加marker
			if (type == 1)
				ov = new MarkerOptions().position(point).icon(chezhu).zIndex(i);
			else
				ov = new MarkerOptions().position(point).icon(chengke).zIndex(i);
			mBaiduMap.addOverlay(ov);

		}
		LatLng ll = new LatLng(Double.parseDouble(slatitude), Double.parseDouble(slongitude));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 得到订单的详细信息
	 * 
	 * @param carpool
	 */
	private void getParkInfor(CarpoolBean carpool) {
		// The dialog is built from the tapped bean and type, then shown at once.
		addressDialog = DialogAddressShun.showDialog(this,carpool,type);
		addressDialog.show();
	}

	/**
	 * 查询发布的拼车
	 */
	private void getOrder() {
		// The pre-execute hook is overridden with an empty body, so nothing runs before the
		// request here; getCallback still calls hideWaiting.
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
			}
			
		};
		// Example: type 1 sends
		// "?type=1&startcity=…&mapx=<slongitude>&mapy=<slatitude>&emapx=<elongitude>&emapy=<elatitude>",
		// with the strings concatenated as received.
		String urlString = ServerIP.CARPOOLMAP + "?type=" + type + "&startcity=" + scity + "&endcity=" + ecity + "&mapx=" + slongitude + "&mapy=" + slatitude + "&emapx=" + elongitude + "&emapy=" + elatitude;
		get.execute(urlString);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The fix radius is used as accuracy and the direction is fixed at 0.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// True only after requestLocClick; clearing it here means later fixes every 500 ms
			// move the dot but not the camera.
			if (isRequest) {
				isFirstLoc = false;
				isRequest = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The list and map buttons swap roles: each hides itself and its view and shows the other
		// pair.
		case R.id.list:
			list.setVisibility(View.GONE);
			map.setVisibility(View.VISIBLE);
			mapview.setVisibility(View.GONE);
			listv.setVisibility(View.VISIBLE);
			break;
		case R.id.locate:
			requestLocClick();
			break;
		case R.id.map:
			list.setVisibility(View.VISIBLE);
			map.setVisibility(View.GONE);
			mapview.setVisibility(View.VISIBLE);
			listv.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Set by requestLocClick and cleared by the listener on the first fix that follows.
	 */
	private boolean isRequest = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CaringDetailActivity.class);
		// Reads from adapter.list, which getCallback replaces, so the position matches the rows on
		// screen.
		intent.putExtra("id", adapter.list.get(position).getCarpoolingid());
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void getCallback(int id, String result) {
		hideWaiting();
		JSONObject jsonObject;
		try {
			// A null or empty result is reported as a slow network, not parsed.
			if (result != null && !"".equals(result)) {
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					ArrayList<CarpoolBean> list;
					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<CarpoolBean>>() {
					}.getType());
					// carlist must point at the new beans before initOverlay so marker z-indexes
					// match them.
					carlist = list;
					adapter.setType(type);
					adapter.list = list;
					adapter.notifyDataSetChanged();
					// The banner is shown only for publish 1 with results; its text is chosen by
					// the logged-in user's sex, or a generic string without a login.
					if (publish == 1) {
						if (list.size() == 0) {
							txt.setVisibility(View.GONE);
						} else {
							txt.setVisibility(View.VISIBLE);
						}
						if (user != null) {
							if (user.getSex().equals("男")) {
								txt.setText(getResources().getString(R.string.man_search));
							} else {
								txt.setText(getResources().getString(R.string.woman_search));
							}
						} else {
							txt.setText(getResources().getString(R.string.search_result));
						}
					} else {
						txt.setVisibility(View.GONE);
					}
					// With no results, publish 1 shows the custom toast and closes the screen;
					// otherwise the noinfo image is shown.
					if (list.size() == 0) {
						if (publish == 1) {
							toast.show();
							finish();
						} else {
							noinfo.setVisibility(View.VISIBLE);
						}

					} else {
						noinfo.setVisibility(View.GONE);
					}
					// Also runs for an empty list, in which case it only recentres on the start
					// point.
					initOverlay();
				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			// getString and getJSONArray also throw here when "success", "data" or "error_msg" is
			// absent.
			Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Runs in onCreate after user is set, so the message depends on the user's sex; getCallback
	 * shows it when a publish search is empty.
	 */
	private Toast initToast() {
		View toastRoot = getLayoutInflater().inflate(R.layout.dialog_toast, null);
		TextView dialog_title = (TextView) toastRoot.findViewById(R.id.dialog_title);
		dialog_title.setText("发布成功");
		TextView dialog_message = (TextView) toastRoot.findViewById(R.id.dialog_message);
		if (user != null) {
			if (user.getSex().equals("男")) {
				dialog_message.setText(getResources().getString(R.string.man_no_search));
			} else {
				dialog_message.setText(getResources().getString(R.string.woman_no_search));
			}
		} else {
			dialog_message.setText(getResources().getString(R.string.search_result));
		}
		Toast toastStart = new Toast(this);
		toastStart.setGravity(Gravity.CENTER, 0, 10);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastRoot);
		return toastStart;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location stops before the map is torn down; setting mMapView to null makes any late fix
		// return early in the listener.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		chengke.recycle();
		chezhu.recycle();
		super.onDestroy();
	}


	/**
	 * Forces an immediate fix and flags it so the listener recentres the map on it.
	 */
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位......", Toast.LENGTH_SHORT).show();
	}
}
