/*
 * Loads and shows one carpool posting, identified by the intent extra "id", with a map of its
 * route and ways to contact the poster. onCreate binds the views, starts the navigation engine and
 * sends two requests: the posting detail with result code 0 and a notice with code 1. getCallback
 * parses each JSON reply and either fills the screen through setData or sets the notice text.
 * setData places the start, end and midway markers and collects the midway stops in mViaPoints,
 * which launchNavigatorViaPoints later joins with the start and end for turn-by-turn navigation.
 * Clicks other than back do nothing until the detail is set, and the SMS and phone actions send a
 * user who is not logged in to the login screen.
 */
package com.telvilin.xidada;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.adapter.LuXianListAdapter;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.utils.Dp_Px;
import com.telvilin.xidada.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own JSON callback and click listener, so every request and every tap below ends in
 * getCallback or onClick.
 */
public class CaringDetailActivity extends BaseActivity implements
		InterfaceJSONGet, View.OnClickListener {
	private Button ems, phone;
	private RelativeLayout rela;
	private ImageView back;
	/** 头像 */
	private ImageView head;
	/** 用户昵称 */
	private TextView username;
	/** 用户类型 */
	private TextView usertype;
	/** 车牌 */
	private TextView carno;
	/** 车型 */
	private TextView cartype;
	/** 拼车模式 */
	private TextView pcmode;
	/** 价格 */
	private TextView price;

	/** 备注 */
	private TextView remark;

	private LinearLayout remarklinear;
	/** 发布记录数 */
	private TextView times;
	private TextView drivingyears;
	private TextView satrttime;
	private LinearLayout emslayout;
	private LinearLayout phonelayout;
	/** 中途时间 */
	private TextView middletime;
	/** 空位 */
	private TextView kongwei;
	/** 公告 */
	private TextView notice;
	/** 地图 */
	private TextView checkmap;
	/** 头部的title */
	private TextView tv_head_title;
	
	private TextView peoplenumber;

	private LinearLayout chat;

	private ListView mListView;

	/**
	 * Logged-in user, re-read on every onResume; null means the SMS and phone buttons open the
	 * login screen instead.
	 */
	private UserEntity user;

	/**
	 * Posting parsed from the detail reply; it stays null until that reply succeeds, and onClick
	 * uses that to ignore taps.
	 */
	private CarpoolBean carpool;

	private View line, line1, line2, line3, line4;

	private ArrayList<LocalBean> localBeans;

	private LuXianListAdapter lxAdapter;

	private String id;
	
	/**
	 * Intent flag that, when true, hides the view bound to R.id.line after the data is shown.
	 */
	boolean lineflag = false;

	public ImageLoader imageLoader;

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * City name from the application parameters, refreshed in onResume; setData removes it from
	 * the start and end location text.
	 */
	private String city;

	private LocalBean startLocal;
	private LocalBean endLocal;

	private LinearLayout priceline, peoples, kongweiline;

	@Override
	protected void onResume() {
		// Re-read here rather than once in onCreate, so returning from the login screen makes the
		// contact buttons act for the new user.
		user = CarpoolApplication.getInstance().getLoginUser();
		city = CarpoolApplication.getInstance().getParem("locCity");
		// The map view must get the same resume, pause and destroy calls as the activity, which
		// these three overrides pass on.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caring_detail);
		// Navigation engine setup runs before any posting loads, so it can be ready by the time
		// the map link starts navigation; the SD card path is null when no storage is mounted.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {

					}
				});
		// Both extras must be read before getOrder, because the detail URL is built from id.
		lineflag = getIntent().getBooleanExtra("lineflag", false);
		id = getIntent().getStringExtra("id");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		username = (TextView) findViewById(R.id.username);
		usertype = (TextView) findViewById(R.id.usertype);
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		carno = (TextView) findViewById(R.id.carno);
		cartype = (TextView) findViewById(R.id.cartype);
		times = (TextView) findViewById(R.id.times);
		drivingyears = (TextView) findViewById(R.id.drivingyears);
		middletime = (TextView) findViewById(R.id.middletime);
		kongwei = (TextView) findViewById(R.id.kongwei);
		notice = (TextView) findViewById(R.id.notice);
		checkmap = (TextView) findViewById(R.id.checkmap);
		checkmap.setOnClickListener(this);
		remarklinear = (LinearLayout) findViewById(R.id.remarklinear);
		phonelayout = (LinearLayout) findViewById(R.id.phonelayout);
		emslayout = (LinearLayout) findViewById(R.id.emslayout);
		head = (ImageView) findViewById(R.id.head);
		priceline = (LinearLayout) findViewById(R.id.priceline);
		peoples = (LinearLayout) findViewById(R.id.peoples);
		kongweiline = (LinearLayout) findViewById(R.id.kongweiline);
		line = findViewById(R.id.line);
		satrttime = (TextView) findViewById(R.id.satrttime);
		chat = (LinearLayout) findViewById(R.id.chat);
		chat.setOnClickListener(this);
		ems = (Button) findViewById(R.id.ems);
		ems.setOnClickListener(this);
		phone = (Button) findViewById(R.id.phone);
		phone.setOnClickListener(this);
		rela = (RelativeLayout) findViewById(R.id.rela);
		rela.setOnClickListener(this);
		pcmode = (TextView) findViewById(R.id.pcmode);
		price = (TextView) findViewById(R.id.price);
		remark = (TextView) findViewById(R.id.remark);
		
		peoplenumber = (TextView) findViewById(R.id.peoplenumber);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		mListView = (ListView) findViewById(R.id.mListView);

		imageLoader = new ImageLoader(getApplicationContext());
		mMapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		// Initial zoom level 11 is set before any markers; setData later only recentres the map
		// and keeps this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11);
		mBaiduMap.setMapStatus(msu);
		// The two requests run independently and each reply is told apart in getCallback by its
		// result code.
		getOrder();
		getNotice();
	}

	/**
	 * 获取SD卡根目录
	 * 
	 * @return
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Requests the posting detail by its id with result code 0, showing the waiting indicator that
	 * getCallback hides.
	 */
	private void getOrder() {
		JSONGet get = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
				CaringDetailActivity.this.showWaiting();
			}
		};
		String urlString = ServerIP.CARPOOLDETAIL + "?carpoolingid=" + id;
		get.setResultCode(0);
		get.execute(urlString);
	}

	/**
	 * Requests the notice text with result code 1 and an empty onPreExecute, so no waiting
	 * indicator is shown for it.
	 */
	private void getNotice() {
		JSONGet get = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
			}
		};
		String urlString = ServerIP.USESFNOTICE;
		get.setResultCode(1);
		get.execute(urlString);
	}

	@SuppressLint("NewApi")
	private void setData(CarpoolBean carpoolBean) {
		// Latitude is taken from the y field and longitude from the x field, the same order used
		// for every LatLng here.
		LatLng lls = new LatLng(Double.parseDouble(carpoolBean
				.getSmapy()), Double.parseDouble(carpoolBean
				.getSmapx()));

		LatLng lle = new LatLng(Double.parseDouble(carpoolBean
				.getEmapy()), Double.parseDouble(carpoolBean
				.getEmapx()));

		// Start and end markers differ in icon and zIndex; the end marker at zIndex 2 draws above
		// start and midway markers at 1 if they overlap.
		OverlayOptions ooA = new MarkerOptions().position(lls).icon(bds)
				.zIndex(1);
		mBaiduMap.addOverlay(ooA);

		OverlayOptions ooB = new MarkerOptions().position(lle).icon(bde)
				.zIndex(2);
		mBaiduMap.addOverlay(ooB);

		// 设置中心点
		double x = (Double.parseDouble(carpoolBean.getSmapx()) + Double
				.parseDouble(carpoolBean.getEmapx())) / 2;
		// The centre is the plain average of the two ends, for example start x 116.30 and end x
		// 116.50 give 116.40.
		double y = (Double.parseDouble(carpoolBean.getSmapy()) + Double
				.parseDouble(carpoolBean.getEmapy())) / 2;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(y, x));
		mBaiduMap.animateMapStatus(u);

		startLocal = new LocalBean();
		// Location text has the city name removed, so an address prefixed with the current city
		// shows only the rest in the route list and navigation labels.
		startLocal.setLocation(carpoolBean.getStartlocation()
				.replace(city, ""));
		startLocal.setMapx(carpoolBean.getSmapx());
		startLocal.setMapy(carpoolBean.getSmapy());

		endLocal = new LocalBean();
		endLocal.setLocation(carpoolBean.getEndlocation().replace(city, ""));
		endLocal.setMapx(carpoolBean.getEmapx());
		endLocal.setMapy(carpoolBean.getEmapy());

		// 线路列表
		localBeans = carpoolBean.getMidway();
		lxAdapter = new LuXianListAdapter(this, localBeans, startLocal,
				endLocal);
		// One row per midway stop plus one each for start and end, for example three stops give
		// five rows.
		int rowCount = localBeans.size() + 2;
		for (int j = 0; j < localBeans.size(); j++) {
			LatLng llm = new LatLng(Double.parseDouble(localBeans
					.get(j).getMapy()), Double.parseDouble(localBeans
					.get(j).getMapx()));
			OverlayOptions oom = new MarkerOptions().position(llm).icon(bdm)
					.zIndex(1);
			mBaiduMap.addOverlay(oom);

			// Each midway stop becomes a navigation via point named with its position, so the
			// first is numbered 1 and the second 2, in the order the server listed them.
			BNaviPoint viaPoint = new BNaviPoint(Double
					.parseDouble(localBeans.get(j).getMapx()), Double
					.parseDouble(localBeans.get(j).getMapy()), "途经点"
					+ (mViaPoints.size() + 1), BNaviPoint.CoordinateType.BD09_MC);
			mViaPoints.add(viaPoint);
		}
		// The list gets a fixed height of 30 dp per row, converted through Dp_Px.dip2px, so with
		// five rows it shows all of them at once.
		mListView.getLayoutParams().height = Dp_Px.dip2px(this, 30) * rowCount;
		mListView.setAdapter(lxAdapter);
		imageLoader.DisplayImage(ServerIP.IMAGEPATH + carpoolBean.getAvatar(),
				this, head, 350, R.drawable.moren_head_s, "2");
		username.setText(carpoolBean.getNickname());

		// Sex "1" puts the man icon to the end of the nickname; any other value gets the woman
		// icon.
		if (carpoolBean.getSex().equals("1")) {
			username.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null,
					null,
					CaringDetailActivity.this.getResources().getDrawable(
							R.drawable.man), null);
		} else {
			username.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null,
					null,
					CaringDetailActivity.this.getResources().getDrawable(
							R.drawable.woman), null);
		}
		middletime.setText(carpoolBean.getBetweentime());
		kongwei.setText(carpoolBean.getFreeseat() + "个");
		pcmode.setText(carpoolBean.getDurationname());
		satrttime.setText(carpoolBean.getDrivedate() + "  "
				+ carpoolBean.getStarttime());

		// Type "1" is laid out as a car owner posting with price, plate and car model; any other
		// type is laid out as a passenger posting with people count and no car fields.
		if (carpoolBean.getType().equals("1")) {
			usertype.setText("车主");
			tv_head_title.setText("车主详情");
			// A price of "0" is shown as a negotiable-price text instead of "0 yuan per person".
			if (carpoolBean.getPrice().equals("0")) {
				price.setText("价格面议");
			} else {
				price.setText(carpoolBean.getPrice() + "元/人");
			}
			carno.setText(StringHelper.getCarNo((carpoolBean.getCarno())));
			cartype.setText((carpoolBean.getCarbrand() + " " + carpoolBean
					.getCartype()));
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.VISIBLE);
			peoples.setVisibility(View.GONE);
			priceline.setVisibility(View.VISIBLE);
			kongweiline.setVisibility(View.VISIBLE);
		} else {
			usertype.setText("乘客");
			tv_head_title.setText("乘客详情");
			peoplenumber.setText(carpoolBean.getPeoplenum() + "人");
			carno.setVisibility(View.GONE);
			cartype.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			peoples.setVisibility(View.VISIBLE);
			priceline.setVisibility(View.GONE);
			kongweiline.setVisibility(View.GONE);
		}
		if(lineflag) {
			line.setVisibility(View.GONE);
		}
		// The description is rendered as HTML; when it is null or empty the whole remark row and
		// its divider are hidden.
		if (carpoolBean.getDesc() != null && carpoolBean.getDesc().length() > 0) {
			Spanned remarka = Html.fromHtml(carpoolBean.getDesc());
			remark.setText(remarka);
			line4.setVisibility(View.VISIBLE);
		} else {
			remarklinear.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
		}

		times.setText("发布记录：" + carpoolBean.getCount() + "条");
		// Privacy "0" shows the phone and SMS rows; any other value hides both, leaving chat as
		// the contact route.
		if (carpoolBean.getPrivacy().equals("0")) {
			phonelayout.setVisibility(View.VISIBLE);
			emslayout.setVisibility(View.VISIBLE);
		} else {
			phonelayout.setVisibility(View.GONE);
			emslayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void getCallback(int resultcode, String result) {
		hideWaiting();
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				// getString throws JSONException if "success" or "data" is missing. That exception
				// is printed and shown as the network toast.
				if (jsonObject.getString("success").equals("1")) {
					switch (resultcode) {
					case 0:
						JSONObject obj = jsonObject.getJSONObject("data");
						// The data object is turned back into a string so Gson can map it onto
						// CarpoolBean; setData then assumes the coordinate fields are numeric
						// strings.
						carpool = new Gson().fromJson(
								obj.toString(),
								new TypeToken<CarpoolBean>() {
								}.getType());
						setData(carpool);
						break;
					case 1:
						String s = jsonObject.getString("data");
						notice.setText(s);
						break;
					}
				} else {
					// A reply whose success field is not "1" shows the server's error_msg, and the
					// screen stays unfilled with carpool still null.
					Toast.makeText(this,
							jsonObject.getString("error_msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the messaging app addressed to the number with the body filled in; the user still
	 * sends it, and a failure to start the activity is swallowed.
	 */
	private void sendSms(String number, String message) {
		try {
			Uri uri = Uri.parse("smsto:" + number);
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.putExtra("sms_body", message);
			startActivity(sendIntent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Until the detail has loaded, carpool, startLocal and endLocal are null, so only back acts.
		if (carpool == null && v.getId() != R.id.back) {
			return;
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// startLocal and endLocal are set by setData, so the null check above guarantees they
		// exist here.
		case R.id.checkmap:
			launchNavigatorViaPoints(CaringDetailActivity.this, startLocal,
					endLocal);
			break;
		case R.id.rela:
			Intent intent = new Intent(CaringDetailActivity.this,
					MyFriendInfomationActivity.class);
			intent.putExtra("userId", carpool.getUserid());
			startActivity(intent);
			break;
		case R.id.chat:
			// Chat checks the login state at click time, not the user field cached in onResume.
			if (CarpoolApplication.getInstance().getLoginUser() == null) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent chatIntent = new Intent(this, ChatActivity.class);
				// Chat is addressed by the poster's mobile number as the userId extra, with the
				// server user id passed separately as user_id.
				chatIntent.putExtra("userId", carpool.getMobile());
				chatIntent.putExtra("nickname", carpool.getNickname());
				chatIntent.putExtra("headpic", carpool.getAvatar());
				chatIntent.putExtra("user_id", carpool.getUserid());
				startActivity(chatIntent);
			}
			break;
		case R.id.ems:
			if (user == null) {
				Intent loginIntent = new Intent(CaringDetailActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				if (carpool.getType().equals("1")) {
					sendSms(carpool.getMobile(), "您好，我对您在喜搭搭发布的信息很感兴趣，想和你详细了解一下");
				} else {
					sendSms(carpool.getMobile(), "您好，我对您在喜搭搭发布的信息很感兴趣，想和你详细了解一下");
				}
			}
			break;
		case R.id.phone:
			if (user == null) {
				Intent loginIntent = new Intent(CaringDetailActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// The call is placed only after the user confirms in the dialog, using
				// ACTION_CALL, which dials directly rather than opening the dialer.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CaringDetailActivity.this);
				builder.setMessage("您要联系车主吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent myselfIntent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ carpool.getMobile()));
								startActivity(myselfIntent);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		default:
			break;
		}
	}

	/**
	 * Marker icons are created when the activity object is constructed, so setData can use them
	 * without further setup.
	 */
	BitmapDescriptor bds = BitmapDescriptorFactory.fromResource(R.drawable.start);
	BitmapDescriptor bde = BitmapDescriptorFactory.fromResource(R.drawable.end);
	BitmapDescriptor bdm = BitmapDescriptorFactory
			.fromResource(R.drawable.tujingdian);

	/**
	 * Midway stops in server order, filled by setData and placed between start and end when
	 * navigation starts.
	 */
	private List<BNaviPoint> mViaPoints = new ArrayList<BNaviPoint>();

	/**
	 * 开始导航：起点、途经点、终点
	 */
	private void launchNavigatorViaPoints(
			final Activity ctx, LocalBean startLocal, LocalBean endLocal) {
		// Start and end use the same x, y order and BD09_MC coordinate type as the via points, so
		// all points passed to the navigator share one coordinate system.
		BNaviPoint startPoint = new BNaviPoint(Double.parseDouble(startLocal.getMapx()), Double.parseDouble(startLocal.getMapy()), startLocal.getLocation(), BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(endLocal.getMapx()), Double.parseDouble(endLocal.getMapy()), endLocal.getLocation(), BNaviPoint.CoordinateType.BD09_MC);
		List<BNaviPoint> points = new ArrayList<BNaviPoint>();
		points.add(startPoint);
		points.addAll(mViaPoints);
		points.add(endPoint);
		// The ordered list start, via points, end is handed to the navigator; when it is ready the
		// listener opens BNavigatorActivity with its config bundle.
		BaiduNaviManager.getInstance().launchNavigator(this, points, 2, true, 1,
				new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(ctx,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}

				});
	}

	/**
	 * Assigned when the activity is constructed, so it is already set when onCreate passes it to
	 * initEngine.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {

		}

		@Override
		public void engineInitFail() {

		}
	};
}
