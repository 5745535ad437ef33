/*
 * Shows carpool posts either as markers on a Baidu map or as a paged pull-to-refresh list, and
 * checks for an app update when it starts. Setup reads the last stored position, wires the views,
 * starts the location client and sends the version request. Each location fix stores position
 * details in the application and reloads the map orders. The list, map and version requests all go
 * through JSONGet and come back to getCallback, which dispatches on the result code LIST, MAP or
 * VERSION. The type field selects which kind of post is queried and which marker icon is drawn,
 * while flag and page carry the list paging state from loadData to the callback.
 */
package com.telvilin.xidada;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.SFCartListAdapter;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.common.BaseFragment;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.HttpDownloader;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.net.SystemInfoUtil;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.view.ChooseDialogGX;
import com.telvilin.xidada.view.DialogAddressShun;
import com.telvilin.xidada.view.PullToRefreshView;
import com.telvilin.xidada.view.ZoomControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapListActivity extends BaseFragment implements InterfaceJSONGet,
		AdapterView.OnItemClickListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	protected static final String TAG = "MapListActivity";

	private PullToRefreshView mPullToRefreshView;

	private ZoomControlView zcvZomm;

	private Button locate, published, search, list, map, chart;

	private ListView listview;

	private RadioGroup group;

	private ImageView listnoinfo, head;

	/**
	 * Post category sent as the type query parameter, set to 1 or 2 by the radio group and passed
	 * to the search, publish and detail screens; 1 draws the chezhu icon, anything else draws
	 * chengke.
	 */
	public int type = 1;

	/**
	 * Only handed to the adapter when it is built; later list loads replace adapter.list, not this
	 * field.
	 */
	public ArrayList<CarpoolBean> list1 = new ArrayList<CarpoolBean>();

	/**
	 * Orders from the last MAP response; each marker's zIndex is its index here, so a marker click
	 * reads the matching entry only while this list is unchanged since drawing.
	 */
	public ArrayList<CarpoolBean> list2 = new ArrayList<CarpoolBean>();

	private Dialog addressDialog, alterDialog;

	/**
	 * MAP, LIST and VERSION are the result codes given to JSONGet.setResultCode and read back in
	 * getCallback; MAP and LIST are also the values of VIEWTYPE.
	 */
	public static final int MAP = 2;

	public static final int LIST = 1;

	public static final int VERSION = 3;

	/**
	 * Static, so the chosen view mode is shared by all instances; it starts in map mode.
	 */
	public static int VIEWTYPE = MAP;

	private SharedPreferences preferences;

	/**
	 * Latitude and Longitude come from stored application parameters or the latest fix, and are
	 * sent as mapy and mapx respectively.
	 */
	private double Latitude;

	private double Longitude;

	private String city;

	/**
	 * Receives messages from HttpDownloader; for what 7 it dismisses the progress dialog and
	 * installs only when the bundle's downVersion flag is true.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 7:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bd = msg.getData();
				boolean downVersion = bd.getBoolean("downVersion");
				if (downVersion) {
					install();
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	// 地图相关
	public ImageLoader imageLoader;

	MapView mMapView;

	BaiduMap mBaiduMap;

	// UI相关
	private RelativeLayout mapview;

	// 定位相关
	LocationClient mLocClient;

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * The map is recentred on the first fix, or when isRequest is set; later periodic fixes only
	 * move the location marker.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	private SFCartListAdapter adapter;
	/**
	 * Page of the last list request: reset to 1 on refresh or type change and incremented for each
	 * footer refresh.
	 */
	private int page = 0;

	private UserEntity user;

	/**
	 * updateurl and desc are filled by the VERSION response and read later by the update dialog
	 * and its ok button.
	 */
	private String updateurl;

	private String desc;

	/**
	 * 是否手动触发请求定位
	 */
	private boolean isRequest = false;

	private ProgressDialog progressDialog = null;
	private HttpDownloader httpDown = null;

	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor chezhu;
	private BitmapDescriptor chengke;
	private int mcount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_map_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When restored with isConflict set, setup stops here and no map, views or location client
		// are initialised.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}

		// Stored coordinates are strings; a missing or unparsable value falls back to fixed
		// default coordinates so the first map request still has a position.
		try {
			Longitude = Double.parseDouble(CarpoolApplication.getInstance()
					.getParem("Longitude"));
			Latitude = Double.parseDouble(CarpoolApplication.getInstance()
					.getParem("Latitude"));
		} catch (Exception e) {
			/**
			 * 防止定位失败
			 */
			Longitude = 120.662347;
			Latitude = 31.313625;
		}

		// Errors here are ignored; user then stays null, which the click handlers treat as not
		// logged in.
		try {
			city = CarpoolApplication.getInstance().getParem("locCity");
			user = CarpoolApplication.getInstance().getLoginUser();
		} catch (Exception e) {
		}

		chengke = BitmapDescriptorFactory.fromResource(R.drawable.chengke_l);

		chezhu = BitmapDescriptorFactory.fromResource(R.drawable.chezhu_l);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		// 地图初始化
		mMapView = (MapView) getActivity().findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// The scan span is in milliseconds, so periodic fixes come about every 50 minutes;
		// requestLocation gives fixes on demand in between.
		option.setScanSpan(3000000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.dingwei);
		// The location layer uses NORMAL mode with direction shown and the dingwei icon.
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
		// 构造表示地理位置的LatLng对象
		LatLng ll = new LatLng(Latitude, Longitude);
		// 构造表示地图状态变化信息的MapStatusUpdate对象
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		// 改变地图状态
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// zIndex was set to the list index in initOverlay, so it picks the tapped order
				// from list2.
				int i = marker.getZIndex();
				getParkInfor(list2.get(i));
				return true;
			}
		});

		zcvZomm = (ZoomControlView) getActivity().findViewById(
				R.id.ZoomControlView);
		zcvZomm.setMapView(mMapView);
		locate = (Button) getActivity().findViewById(R.id.locate);
		locate.setOnClickListener(this);
		published = (Button) getActivity().findViewById(R.id.mypublished);
		published.setOnClickListener(this);
		search = (Button) getActivity().findViewById(R.id.search);
		search.setOnClickListener(this);
		list = (Button) getActivity().findViewById(R.id.lists);
		map = (Button) getActivity().findViewById(R.id.map);
		list.setOnClickListener(this);
		map.setOnClickListener(this);

		listnoinfo = (ImageView) getActivity().findViewById(R.id.listnoinfo);
		mapview = (RelativeLayout) getActivity().findViewById(R.id.mapview);

		mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(
				R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		listview = (ListView) getActivity().findViewById(R.id.mListView);
		listview.setOnItemClickListener(this);
		adapter = new SFCartListAdapter(getActivity(), list1);
		listview.setAdapter(adapter);

		group = (RadioGroup) getActivity().findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(this);
		head = (ImageView) getActivity().findViewById(R.id.head);
			head.setOnClickListener(this);
		chart = (Button) getActivity().findViewById(R.id.chart);
		
			chart.setOnClickListener(this);
		// The version request is sent last, after every view it may touch is bound.
		getVersion();
	}

	@Override
	public void onResume() {
		// Re-reads position and login user so values stored while paused are used by the next
		// request.
		try {
			Longitude = Double.parseDouble(CarpoolApplication.getInstance()
					.getParem("Longitude"));
			Latitude = Double.parseDouble(CarpoolApplication.getInstance()
					.getParem("Latitude"));
		} catch (Exception e) {
			/**
			 * 防止定位失败
			 */
			Longitude = 120.662347;
			Latitude = 31.313625;
		}

		try {
			city = CarpoolApplication.getInstance().getParem("locCity");
			user = CarpoolApplication.getInstance().getLoginUser();
		} catch (Exception e) {
		}

		mMapView.onResume();
		super.onResume();
	}

	private void getParkInfor(CarpoolBean park) {
		// Shows the tapped order in a dialog together with the current post type.
		addressDialog = DialogAddressShun.showDialog(getActivity(), park, type);
		addressDialog.show();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Direction is fixed at 0; only position and accuracy radius come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc || isRequest) {
				isFirstLoc = false;
				isRequest = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

			// Position is stored as strings built with + "" so that onActivityCreated and onResume
			// can parse them back.
			Latitude = location.getLatitude();

			Longitude = location.getLongitude();

			CarpoolApplication.getInstance().setParem("locCity",
					location.getCity());
			// District, street and street number are joined with no separator.
			CarpoolApplication.getInstance().setParem("address",
					location.getDistrict() + location.getStreet()
							+ location.getStreetNumber());
			CarpoolApplication.getInstance().setParem("province",
					location.getProvince());
			CarpoolApplication.getInstance().setParem("Latitude",
					location.getLatitude() + "");
			CarpoolApplication.getInstance().setParem("Longitude",
					location.getLongitude() + "");
			// Every fix, periodic ones included, reloads map orders for the new position whatever
			// the current view mode.
			getOrdermap();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// Set before the request so that the next fix recentres the map.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(getActivity(), "正在定位......", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent search = new Intent(getActivity(), FindRouteActivity.class);
			search.putExtra("type", type);
			startActivity(search);
			break;

		case R.id.head:
			// Not logged in opens LoginActivity; otherwise the host must be a ChartMainActivity,
			// which is asked to show its ME tab.
			if (user == null) {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			} else {
				((ChartMainActivity) getActivity()).showTab(ChartMainActivity.ME);
			}
			break;

		case R.id.locate:
			requestLocClick();
			break;

		case R.id.map:
			// Setting VIEWTYPE first makes later type changes query the map; the list button is
			// then shown and the map button hidden.
			VIEWTYPE = MAP;
			showWaiting();
			getOrdermap();
			list.setVisibility(View.VISIBLE);
			map.setVisibility(View.GONE);
			mapview.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			break;

		case R.id.mypublished:
			if (user == null) {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			} else {
				Intent publish = new Intent(getActivity(),
						SFCaringPublishActivity.class);
				publish.putExtra("type", type);
				startActivity(publish);
			}

			break;
		case R.id.chart:
			if (user == null) {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			} else {
				Intent chart = new Intent(getActivity(), ChartMainActivity.class);
				chart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chart);
			}
			break;

		case R.id.lists:
			// In list mode the first page is reloaded and the map layout gives way to the
			// pull-to-refresh list.
			VIEWTYPE = LIST;
			showWaiting();
			loadData(0);
			list.setVisibility(View.GONE);
			map.setVisibility(View.VISIBLE);
			mapview.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			break;

		// ok and cancel belong to the update dialog from ChooseDialogGX, which takes this fragment
		// as its click listener.
		case R.id.ok:
			alterDialog.dismiss();

			showProgressDialog();
			progressDialog.show();
			// FILE_NAME is static and install later reads the same name, so both must stay in
			// step.
			HttpDownloader.FILE_NAME = "XDD.apk";
			httpDown = new HttpDownloader(handler, getActivity(),
					progressDialog, updateurl);
			httpDown.start();

			break;
		case R.id.cancel:
			alterDialog.dismiss();
			break;

		default:
			break;
		}
	}

	private void getOrder(int page) {
		JSONGet get = new JSONGet(getActivity(), this) {

			// Overridden with an empty body so nothing runs before the request starts.
			@Override
			public void onPreExecute() {
			}

		};

		// Start and end locations are left empty; for type 2 and page 3 the query is
		// ?type=2&startlocation=&endlocation=&mapx=<longitude>&mapy=<latitude>&page=3.
		String urlString = ServerIP.CARPOOLLIST//
				+ "?type=" + type//
				+ "&startlocation="//
				+ "&endlocation="//
				+ "&mapx=" + Longitude//
				+ "&mapy=" + Latitude//
				+ "&page=" + page;
		get.setResultCode(LIST);
		get.execute(new String[] { urlString });
	}

	private void getOrdermap() {
		JSONGet get = new JSONGet(getActivity(), this) {

			@Override
			public void onPreExecute() {
			}

		};

		// The map query has no paging and returns all orders near the position in one response.
		String urlString = ServerIP.CARPOOLMAP//
				+ "?type=" + type//
				+ "&mapx=" + Longitude//
				+ "&mapy=" + Latitude;
		get.setResultCode(MAP);
		get.execute(new String[] { urlString });
	}

	@Override
	public void getCallback(final int resultCode, String result) {
		// The waiting indicator is hidden first, whatever the outcome.
		hideWaiting();
		if (result != null && !"".equals(result)) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				// success is compared as a string; any value other than "1" only ends both refresh
				// animations.
				if (jsonObject.getString("success").equals("1")) {

					switch (resultCode) {
					case LIST:
						JSONArray array = jsonObject.getJSONArray("data");
						ArrayList<CarpoolBean> list = new Gson().fromJson(
								array.toString(),
								new TypeToken<List<CarpoolBean>>() {
								}.getType());
						adapter.setType(type);

						// flag 0 replaces the adapter's list, scrolls to the top and shows the
						// empty image when no rows came back; flag 1 appends the rows as the next
						// page.
						if (flag == 0) {
							adapter.list = list;

							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							mPullToRefreshView.onHeaderRefreshComplete();
							if (array.length() == 0) {

								listnoinfo.setVisibility(View.VISIBLE);

							} else {
								listnoinfo.setVisibility(View.GONE);

							}
						} else {
							// An empty next page ends the footer animation with a toast and adds
							// nothing.
							if (list != null && list.size() > 0) {

								adapter.list.addAll(list);
								adapter.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
							} else {
								Toast.makeText(getActivity(), "没有信息了！",
										3).show();
								mPullToRefreshView.onFooterRefreshComplete();
							}

						}

						break;

					case MAP:
						JSONArray arraym = jsonObject.getJSONArray("data");
						ArrayList<CarpoolBean> listm = new Gson().fromJson(
								arraym.toString(),
								new TypeToken<List<CarpoolBean>>() {
								}.getType());
						// Old markers are cleared before drawing so markers from a previous type
						// or position never remain; an empty result leaves the map bare.
						list2 = listm;
						clearOverlay();
						if (list2.size() != 0) {
							initOverlay();
						}

						break;
					case VERSION:

						JSONObject json = jsonObject.getJSONObject("data");
						String version = json.getString("version");
						updateurl = json.getString("updateurl");
						String forceupdate = json.getString("forceupdate");
						desc = json.getString("desc");
						// An update is offered when the version name does not end with the server
						// version; for example "1.2.3" with server "2.3" counts as current.
						if (!CarpoolApplication.getInstance().getVersionName()
								.endsWith(version)) {
							// forceupdate "0" asks through a dialog, "1" downloads at once, and
							// any other value does nothing.
							if (forceupdate.equals("0")) {
								upGradeVersion(updateurl, version);
							} else {
								if (forceupdate.equals("1")) {
									showProgressDialog();
									progressDialog.show();
									HttpDownloader.FILE_NAME = "XDD.apk";
									httpDown = new HttpDownloader(handler,
											getActivity(), progressDialog,
											updateurl);
									httpDown.start();
								}
							}

						}
						break;
					}
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
				}

			} catch (JSONException e) {
				// A missing key or malformed body also lands here and is reported as an error.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();

				Toast.makeText(getActivity(), "出错了", Toast.LENGTH_LONG).show();

			}

		} else {

			// A null or empty result is treated as a network failure.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(getActivity(), "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay() {
		mBaiduMap.clear();
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		loadData(1);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData(0);

	}

	/**
	 * pType 0 loads page 1 in replace mode and 1 loads the next page in append mode; for example a
	 * refresh then two footer pulls request pages 1, 2 and 3. Other values do nothing.
	 */
	public void loadData(final int pType) {
		new Thread() {
			@Override
			public void run() {
				switch (pType) {
				case 0:
					flag = 0;
					page = 1;
					getOrder(page);
					break;
				case 1:
					flag = 1;
					page++;
					getOrder(page);
					break;
				default:
					break;
				}
			}
		}.start();

	}

	/**
	 * Tells getCallback whether a list response replaces (0) or extends (1) the shown rows.
	 */
	private int flag = 0;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A type change always restarts paging in replace mode, then queries whichever view is
		// active.
		flag = 0;
		page = 1;
		switch (checkedId) {
		case R.id.one:
			showWaiting();
			type = 1;

			if (VIEWTYPE == LIST) {
				getOrder(page);
			} else {
				getOrdermap();
			}

			break;
		case R.id.two:
			showWaiting();
			type = 2;

			if (VIEWTYPE == LIST) {
				getOrder(page);
			} else {
				getOrdermap();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), CaringDetailActivity.class);
		// position indexes adapter.list, the rows currently shown, not list1.
		intent.putExtra("id", adapter.list.get(position).getCarpoolingid());
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 检测版本
	 */
	private void getVersion() {
		JSONGet get = new JSONGet(getActivity(), this) {

			@Override
			public void onPreExecute() {
			}

		};
		get.setResultCode(VERSION);
		String version = CarpoolApplication.getInstance().getVersionName();
		// The request carries the current version name, the os name and a ptype value.
		String url = ServerIP.VERSION + "?version=" + version + "&os="
				+ "Android" + "&ptype="
				+ "100";
		get.execute(new String[] { url });
	}

	public void upGradeVersion(String url, String version) {

		// An empty update URL shows no dialog.
		if ("".equals(url)) {
			return;
		}

		// The dialog is shown only when SystemInfoUtil.ISPC is false.
		if (!SystemInfoUtil.ISPC) {
			alterDialog = ChooseDialogGX.showDialog(getActivity(),
					MapListActivity.this, "更新提示", desc, "立即更新", "稍后再说");
			alterDialog.show();
		}
	}

	private void showProgressDialog() {
		// A new dialog is made each time: horizontal progress from 0 to 100, not cancelable, and
		// handed to HttpDownloader to track the download.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setTitle("版本更新");
		progressDialog.setMessage("正在更新，请稍等...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

	}

	private void install() {
		// The path joins NEW_VERSION_PATH with the FILE_NAME set before the download; the VIEW
		// intent with the package-archive type passes the file to the system installer.
		String fileName = HttpDownloader.NEW_VERSION_PATH
				+ HttpDownloader.FILE_NAME;
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the map view is destroyed.
		mLocClient.stop();
		mMapView.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the pause to the map view, matching the onResume and onDestroy calls.
		mMapView.onPause();
	}

	public void initOverlay() {
		for (int i = 0; i < list2.size(); i++) {
			// smapy is parsed as latitude and smapx as longitude; a value that is not a number
			// throws NumberFormatException and stops drawing.
			LatLng point = new LatLng(Double.parseDouble(list2.get(i).getSmapy()), Double
					.parseDouble(list2.get(i).getSmapx()));
			OverlayOptions ov;
			if (type == 1) {
				// zIndex i ties the marker to list2 position i for the click handler.
				ov = new MarkerOptions().position(point).icon(chezhu).zIndex(i);
			} else {
				ov = new MarkerOptions().position(point).icon(chengke).zIndex(i);
			}
			mBaiduMap.addOverlay(ov);
		}
	}



}
