/*
 * Shows one carpool record fetched by its id. onCreate reads the id and creation time from the
 * intent, starts the navigation engine and calls getOrder. The response arrives in getCallback, is
 * parsed with Gson into a CarpoolBean and handed to setData. setData fills the route list (start,
 * midway points, end), turns each midway point into a navigation point in mViaPoints, and chooses
 * which rows are visible from the record's type. The map button passes start, end and midway
 * points on to RoutePlanActivity.
 */
package com.telvilin.xidada;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailsActivity extends BaseActivity implements InterfaceJSONGet, View.OnClickListener {

	private String id;
	
	private ImageView back;
	private TextView middletime;//中途比时
	private TextView kongwei;//空位
	private TextView checkmap;//查看路线地图
	private LinearLayout remarklinear;//备注线性布局
	private LinearLayout priceline;//包车线性布局
	private LinearLayout peoples;//预约人数线性布局
	private LinearLayout kongweiline;//空位线性布局
	
	private TextView satrttime,creattime,pcmode,price,remark,peoplenumber;//出发时间,创建时间,路径模式,价格，备注,人数
	private ListView mListView;
	private LuXianListAdapter lxAdapter;
	public ImageLoader imageLoader;
	
	private View line1,line2,line3,line4;
	private LocalBean startLocal,endLocal;
	private ArrayList<LocalBean> localBeans;
	/**
	 * Holds the last parsed record; startLocal, endLocal and localBeans are derived from it in
	 * setData and read again by the map button.
	 */
	private CarpoolBean carpool;
	
	private String createtime;
	private UserEntity user;
	boolean lineflag=false;//是车主还是拼客
	@Override
	protected void onResume() {
		// Re-read on every resume, so the logged-in user is current whenever the screen comes back
		// to the front.
		user=CarpoolApplication.getInstance().getLoginUser();
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the engine starts; the engine gets the external storage path
		// from getSdcardDir, which is null when no storage is mounted, and its auth callback is
		// empty.
		setContentView(R.layout.activity_record_details);
		// 初始化导航引擎
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {

					}
				});
		// Both lineflag and the id are read straight from the launching intent; lineflag is false
		// when the caller omits the extra.
		lineflag= this.getIntent().getBooleanExtra("lineflag", false);
		id=getIntent().getStringExtra("id");
		// The creation time comes from the caller, not from the server response, and setData shows
		// it unchanged.
		createtime=getIntent().getStringExtra("creattime");
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		middletime=(TextView) findViewById(R.id.middletime);
		kongwei=(TextView) findViewById(R.id.kongwei);
		checkmap=(TextView) findViewById(R.id.checkmap);
		checkmap.setOnClickListener(this);
		remarklinear=(LinearLayout) findViewById(R.id.remarklinear);
		priceline=(LinearLayout) findViewById(R.id.priceline);
		peoples=(LinearLayout) findViewById(R.id.peoples);
		kongweiline=(LinearLayout) findViewById(R.id.kongweiline);
				
		satrttime=(TextView) findViewById(R.id.satrttime);
		creattime=(TextView) findViewById(R.id.creattime);
		pcmode=(TextView) findViewById(R.id.pcmode);
		
		price=(TextView) findViewById(R.id.price);
		remark=(TextView) findViewById(R.id.remark);
		peoplenumber=(TextView) findViewById(R.id.peoplenumber);
		
		line1=findViewById(R.id.line1);
		line2=findViewById(R.id.line2);
		line3=findViewById(R.id.line3);
		line4=findViewById(R.id.line4);
		
		mListView=(ListView) findViewById(R.id.mListView);
		imageLoader=new ImageLoader(getApplicationContext());
		getOrder();
	}
	
	private void getOrder() {
		JSONGet get = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
				showWaiting();
			}
		};
		String urlString= ServerIP.CARPOOLDETAIL+"?carpoolingid="+id;
		// Result code 0 is the only code getCallback acts on; it sends the body to the CarpoolBean
		// parsing branch.
		get.setResultCode(0);
		get.execute(new String[] { urlString });
	}
	
	@SuppressLint("NewApi")
	private void setData(CarpoolBean bean) {
		startLocal=new LocalBean();
		startLocal.setLocation(bean.getStartlocation());
		startLocal.setMapx(bean.getSmapx());
		startLocal.setMapy(bean.getSmapy());
		
		endLocal=new LocalBean();
		endLocal.setLocation(bean.getEndlocation());
		endLocal.setMapx(bean.getEmapx());
		endLocal.setMapy(bean.getEmapy());
		
		localBeans=bean.getMidway();
		lxAdapter=new LuXianListAdapter(this, localBeans, startLocal, endLocal);
		int count=localBeans.size()+2;
		for(int i=0;i<localBeans.size();i++){
			// Each midway point becomes a navigation point in BD09_MC coordinates, labelled by
			// position because the label uses the list size before the add: the first is 途经点1, the
			// second 途经点2. A mapx or mapy that is not numeric throws NumberFormatException here.
			BNaviPoint p2 = new BNaviPoint(Double.parseDouble(localBeans.get(i).getMapx()), Double.parseDouble(localBeans.get(i).getMapy()), "途经点"+(mViaPoints.size()+1), BNaviPoint.CoordinateType.BD09_MC);
			mViaPoints.add(p2);
		}
        // Each row is given 30dp: one row each for start and end plus one per midway point. For
        // example, 2 midway points give 4 rows and a list 120dp tall, so every row is shown at
        // full height without the list scrolling.
        mListView.getLayoutParams().height=Dp_Px.dip2px(this, 30)*count;
		mListView.setAdapter(lxAdapter);
		middletime.setText(bean.getBetweentime());
		kongwei.setText(bean.getFreeseat()+"个");
		pcmode.setText(bean.getDurationname());
		satrttime.setText(bean.getStarttime());

		// Type "1" records show a price and the free seats; any other type shows a people count
		// instead. Separators line1 and line3 go with the price layout, line2 with the people
		// layout.
		if (bean.getType().equals("1")) {
			// A price of the string "0" is shown as negotiable rather than as zero yuan.
			if (bean.getPrice().equals("0")) {
				price.setText("价格面议");
			} else {
				price.setText(bean.getPrice() + "元/人");
			}

			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.VISIBLE);

			peoples.setVisibility(View.GONE);
			priceline.setVisibility(View.VISIBLE);
			kongweiline.setVisibility(View.VISIBLE);

		} else {
			peoplenumber.setText(bean.getPeoplenum() + "人");
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.GONE);
			peoples.setVisibility(View.VISIBLE);
			priceline.setVisibility(View.GONE);
			kongweiline.setVisibility(View.GONE);
		}
		creattime.setText(createtime);
		// The remark text is filled either way, but its row and line4 are hidden just after, so
		// setData leaves the remark out of view.
		if (bean.getDesc() != null && bean.getDesc().length() > 0) {
			remark.setText("备        注" + bean.getDesc());
		} else {
			remark.setText("备        注" + "无");
		}
		remarklinear.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
	}
	
	@Override
	public void getCallback(int resultCode, String result) {
		// The waiting dialog shown in getOrder's onPreExecute is hidden first, whatever the
		// outcome.
		hideWaiting();
		if (result == null || "".equals(result)) {
			Toast.makeText(RecordDetailsActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Here any success value other than exactly "1" counts as failure and shows the
				// server's error_msg.
				if (!jsonObject.getString("success").equals("1")) {
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				} else {
					switch (resultCode) {
					case 0:
						JSONObject obj = jsonObject.getJSONObject("data");
						// The data object is turned back into a string and parsed by Gson into a
						// CarpoolBean. A missing data key throws JSONException, which shows the
						// network message instead.
						CarpoolBean bean = new Gson().fromJson(obj.toString(), new TypeToken<CarpoolBean>() {
						}.getType());
						carpool = bean;
						setData(carpool);
						break;
					default:
						break;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RecordDetailsActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void sendSms(String number, String message) {
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.checkmap:
			// startLocal is set once the detail has loaded; until then the map button does nothing.
			if (startLocal == null) {
				break;
			}
			Intent it=new Intent(RecordDetailsActivity.this,RoutePlanActivity.class);
			it.putExtra("saddress", startLocal.getLocation());
			it.putExtra("sx", startLocal.getMapx());
			it.putExtra("sy", startLocal.getMapy());
			it.putExtra("scity", startLocal.getCity());
			// The midway points are handed over through the application object rather than the
			// intent. The start and end coordinates and cities travel as intent extras.
			CarpoolApplication.getInstance().setMiddleWay(localBeans);
			it.putExtra("eaddress",endLocal.getLocation());
			it.putExtra("ex", endLocal.getMapx());
			it.putExtra("ey", endLocal.getMapy());
			it.putExtra("ecity", endLocal.getCity());
			startActivity(it);
			break;
		}
	}
	
	/******************************************************************************************************************************
	 ******************************************************************************************************************************
	 ******************************************************************************************************************************
	 ****************************************************************************************************************************** 					//路线项目添加
	 ****************************************************************************************************************************
	 ******************************************************************************************************************************
	 ******************************************************************************************************************************/
	
	  private List<BNaviPoint> mViaPoints = new ArrayList<BNaviPoint>();// 多途经点
	  /**
	   * Passed to initEngine in onCreate; all three callbacks are empty, so the engine starting,
	   * succeeding or failing has no effect on this screen.
	   */
	  private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

	        public void engineInitSuccess() {
	        }

	        public void engineInitStart() {
	        }

	        public void engineInitFail() {
	        }
	    };
	   /**
	    * Returns the external storage root only when its state is mounted, otherwise null.
	    */
	   private  String getSdcardDir() {
	        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
	            return Environment.getExternalStorageDirectory().toString();
	        }
	        return null;
	    }

	
	/**
	 * 功能：根据传递过来的起点和终点启动驾车多途径点导航；
	 * 
	 * @param ctx
	 */
	private void launchNavigatorViaPoints(final Activity ctx, LocalBean startlocal, LocalBean endlocal) {
		BNaviPoint startPoint = new BNaviPoint(Double.parseDouble(startlocal.getMapx()),
				 Double.parseDouble(startlocal.getMapy()), startlocal.getLocation(),
				BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(endlocal.getMapx()),
				 Double.parseDouble(endlocal.getMapy()), endlocal.getLocation(),
				BNaviPoint.CoordinateType.BD09_MC);
		List<BNaviPoint> points = new ArrayList<BNaviPoint>();
		points.add(startPoint);
		points.addAll(mViaPoints);
		points.add(endPoint);
		BaiduNaviManager.getInstance().launchNavigator(this,
				// 算路点集合
				points,
				// 算路方式
				2,
				true, 1,
				new BaiduNaviManager.OnStartNavigationListener() {
					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(ctx, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {

					}
				});
	}
}
