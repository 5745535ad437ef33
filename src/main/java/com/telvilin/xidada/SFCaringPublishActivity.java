/*
 * Lets a logged-in user publish a ride as a driver (type 1) or as a passenger (type 2), then opens
 * a matching search screen. onCreate binds the views, fills the start address from the stored
 * location and the car fields from the user, and starts in one-time mode. The activity is the
 * click listener both for its own views and for buttons inside the dialogs it opens; picker
 * screens report back through onActivityResult into the address, waypoint, car and date fields.
 * Submitting runs judge, then submit1 or submit2, which send a GET request through JSONGet; the
 * reply arrives in getCallback. The schedule is shared state: MODE plus the paired s1..s7 and
 * S1..S7 weekday strings, kept in step by setYici, setZhouQi and checkedChangeListener.
 */
package com.telvilin.xidada;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.adapter.AddLinesAdapter;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.utils.DateTool;
import com.telvilin.xidada.utils.Dp_Px;
import com.telvilin.xidada.view.DialogChooseMode;
import com.telvilin.xidada.view.DialogChooseTimeSF;
import com.telvilin.xidada.view.DialogChoosezq;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFCaringPublishActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, InterfaceJSONGet {

	/**
	 * Reloads the login user and location city from the application each time the screen resumes,
	 * so code that runs afterwards reads the current values rather than those captured in
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		user = CarpoolApplication.getInstance().getLoginUser();
		city = CarpoolApplication.getInstance().getParem("locCity");
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfcaring_publish);
		// The user is dereferenced right below for car fields, so this screen needs a logged-in
		// user.
		user = CarpoolApplication.getInstance().getLoginUser();
		city = CarpoolApplication.getInstance().getParem("locCity");
		scroll = (ScrollView) findViewById(R.id.scroll);
		txtinfo = (TextView) findViewById(R.id.txtinfo);
		chexilay=(LinearLayout) findViewById(R.id.chexilay);
		chepailay=(LinearLayout) findViewById(R.id.chepailay);
		noticelay=(LinearLayout) findViewById(R.id.noticelay);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(this);
	
		one = (RadioButton) findViewById(R.id.one);
		two = (RadioButton) findViewById(R.id.two);
		
		typeid= user.getCarTypeId();  
		typename=user.getCarType();  
		brandId=user.getCarBrandId();
		brandname=user.getCarBrand();
		typeIcon=user.getCarbrandicon();
		// Without the extra, type defaults to 1 (driver); type later picks submit1 or submit2 and
		// the radio button state.
		type = getIntent().getIntExtra("type", 1);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		startaddress = (TextView) findViewById(R.id.startaddress);
		endaddress = (TextView) findViewById(R.id.endaddress);
		startaddress.setOnClickListener(this);
		endaddress.setOnClickListener(this);
		// The start address is prefilled from the stored location only when the stored address
		// differs from the literal "nullnullnull"; otherwise the start fields stay null until the
		// user picks one.
		if (!CarpoolApplication.getInstance().getParem("address")
				.equals("nullnullnull")) {
			startlongitude = CarpoolApplication.getInstance().getParem(
					"Longitude");
			startlatitude = CarpoolApplication.getInstance()
					.getParem("Latitude");
			saddress = CarpoolApplication.getInstance().getParem("address");
			startCity = CarpoolApplication.getInstance().getParem("locCity");
			startaddress.setText(saddress);
		}
		pcmode = (TextView) findViewById(R.id.pcmode);
		zhouqi = (TextView) findViewById(R.id.zhouqi);
		time = (TextView) findViewById(R.id.time);
		pcmode.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		time.setOnClickListener(this);
		time.setText(DateTool.nextHaftHour());
		addline = (LinearLayout) findViewById(R.id.addline);
		addline.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.mListView);
		// The waypoint list starts at zero height and is resized explicitly in onActivityResult,
		// 37dp per added waypoint.
		mListView.getLayoutParams().height = 0;
		adapter = new AddLinesAdapter(SFCaringPublishActivity.this, localBeans,
				mListView);
		mListView.setAdapter(adapter);

		jia = (Button) findViewById(R.id.jia);
		jian = (Button) findViewById(R.id.jian);
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		num = (TextView) findViewById(R.id.number);
		num.setText(peoplenum+"");
		cartype= (TextView) findViewById(R.id.cartype);
		cartype.setOnClickListener(this);
		carno= (EditText) findViewById(R.id.carno);
		remark= (EditText) findViewById(R.id.remark);
		price= (EditText) findViewById(R.id.price);
		// Cursors stay hidden until the field is touched; each touch listener returns false so the
		// EditText still handles the touch itself (focus, keyboard).
		carno.setCursorVisible(false);
		remark.setCursorVisible(false);
		price.setCursorVisible(false);
		carno.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				carno.setCursorVisible(true);
				return false;
			}
		});
		remark.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				remark.setCursorVisible(true);
				return false;
			}
		});
		price.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				price.setCursorVisible(true);
				return false;
			}
		});
		cartype.setText(user.getCarType());
		carno.setText(user.getCarNo());
		// A saved car type locks the field and hides its section; flag1 and flag2 record whether
		// type and plate are both saved, which picks the notice text. The same logic is repeated
		// in onCheckedChanged for the driver radio button.
		if (typename!=null&&typename.length()>0) {
			cartype.setEnabled(false);
			flag1 = true;
			chexilay.setVisibility(View.GONE);
		}else{
			cartype.setEnabled(true);
			flag1 = false;
			chexilay.setVisibility(View.VISIBLE);
		}
		if (user.getCarNo()!=null&&user.getCarNo().length()>0) {
			carno.setEnabled(false);
			flag2 = true;
			chepailay.setVisibility(View.GONE);
		}else{
			carno.setEnabled(true);
			flag2 = false;
			chepailay.setVisibility(View.VISIBLE);
		}
		if (flag1&&flag2) {
			txtinfo.setText("您的爱车信息已保存，如需修改请至个人中心“我的爱车”");
			noticelay.setVisibility(View.GONE);
		}else{
			txtinfo.setText("首次发布路线需填写车辆信息以方便您的后续操作，不会公开至第三方查看及其他作用，请放心填写。");
			noticelay.setVisibility(View.VISIBLE);
		}
		tv_order_ok = (TextView) findViewById(R.id.tv_order_ok);
		tv_order_ok.setOnClickListener(this);
		notice1=(TextView) findViewById(R.id.notice1);
		title=(TextView) findViewById(R.id.title);
		view1=findViewById(R.id.line1);
		view2=findViewById(R.id.line2);
		view=findViewById(R.id.line);
		numT=(TextView) findViewById(R.id.numT);
		timeT=(TextView) findViewById(R.id.timeT);
		linear2=(LinearLayout) findViewById(R.id.linear2);
		zqT=(TextView) findViewById(R.id.zqT);
		// Changing the checked radio button goes through the group listener registered above,
		// which sets type and shows or hides the driver-only sections.
		if (type == 2) {
			one.setChecked(false);
			two.setChecked(true);
			title.setText("发布乘客信息");
		}else {
			one.setChecked(true);
			two.setChecked(false);
			title.setText("发布车主信息");
		}
			// Starts in one-time mode: weekday strings cleared, MODE 2, today's date and the next
			// half-hour time.
			setYici();
	}

	/**
	 * Driver request: start and end locations with coordinates and cities, waypoints, mode, date
	 * or cycle, time, price, free seats, remark and car data. The reply goes to getCallback; any
	 * exception while building the URL hides the waiting dialog and shows the network toast
	 * instead.
	 */
	private void submit1() {
		// onPreExecute is overridden as empty; the waiting dialog is shown by onClick before this
		// method runs.
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
			}

		};
		try {
			
			StringBuffer buff = new StringBuffer();
			// Locations are city plus address with HTML stripped by Html.fromHtml, then
			// URL-encoded, e.g. city "A" and address "B" give "AB". drivedate comes from getZQs:
			// "1,2,3,4,5" in periodic mode, the date text in one-time mode. starttime, price and
			// carno are appended without encoding.
			buff.append(ServerIP.PUBLISHZHUINFO).append("?userid=")
					.append(user.getUserId()).append("&type=").append(type)
					.append("&startlocation=")
					.append(URLEncoder
							.encode(startCity + Html.fromHtml(saddress), "UTF-8"))// 起点地址
					.append("&smapx=").append(startlongitude)// 起点经度
					.append("&smapy=").append(startlatitude)
					.append("&endlocation=")
					.append(URLEncoder.encode(endCity + Html.fromHtml(eaddress), "UTF-8"))// 终点地址
					.append("&emapx=").append(endlongitude)// 终点经度
					.append("&emapy=").append(endlatitude)// 终点纬度
					.append("&startcity=").append(URLEncoder.encode(startCity, "UTF-8"))// 出发城市
					.append("&endcity=").append(URLEncoder.encode(endCity, "UTF-8"))// 终点城市
					.append("&midway=").append(URLEncoder.encode(getMiddleWay().trim(), "UTF-8"))// 途经点
					.append("&duration=").append(MODE)// 出车模式
					.append("&drivedate=")
					.append(URLEncoder.encode(getZQs().trim(), "UTF-8"))// 周期
					.append("&starttime=")
					.append(time.getText().toString().trim())// 出发时间
					.append("&price=")
					.append(price.getText().toString().trim())// 价格
					.append("&freeseat=").append(peoplenum)//剩余座位
					.append("&desc=")
					.append(URLEncoder.encode(
							remark.getText().toString().trim().replace("\n", ""),
							"UTF-8"))// 备注				
					.append("&carbrand=").append(brandId)// 品牌
					.append("&cartype=").append(typeid)// 车型
					.append("&carno=")
					.append(carno.getText().toString().trim())// 车牌号
					;

			get.execute(new String[] {buff.toString()});
		} catch (Exception e) {
			hideWaiting();
			Toast.makeText(SFCaringPublishActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * Passenger request: same location, mode, date and time fields as submit1, but no waypoints,
	 * price or car data, and the head count goes as peoplenum rather than freeseat.
	 */
	private void submit2() {
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
			}

		};

		try {
			StringBuffer buff = new StringBuffer();

			buff.append(ServerIP.PUBLISHZHUINFO).append("?userid=")
					.append(user.getUserId()).append("&type=").append(type)
					.append("&startlocation=")
					.append(URLEncoder.encode(startCity + Html.fromHtml(saddress), "UTF-8"))
					.append("&smapx=").append(startlongitude).append("&smapy=")
					.append(startlatitude).append("&endlocation=")
					.append(URLEncoder.encode(endCity + Html.fromHtml(eaddress), "UTF-8"))
					.append("&emapx=").append(endlongitude).append("&emapy=")
					.append(endlatitude)
					.append("&startcity=").append(URLEncoder.encode(startCity, "UTF-8"))
					.append("&endcity=").append(URLEncoder.encode(endCity, "UTF-8"))
					.append("&duration=").append(MODE)
					.append("&drivedate=")
					.append(URLEncoder.encode(getZQs().trim(), "UTF-8"))// 周期
					.append("&starttime=")
					.append(time.getText().toString().trim())// 出发时间
					.append("&peoplenum=").append(peoplenum)// 人数
					.append("&desc=")
					.append(URLEncoder.encode(
							remark.getText().toString().trim().replace("\n", ""),
							"UTF-8"));// 备注
			get.execute(new String[] {buff.toString()});
		} catch (Exception e) {
			hideWaiting();
			Toast.makeText(SFCaringPublishActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Handles this screen's views and also the buttons inside DialogChooseMode, DialogChoosezq and
	 * DialogChooseTimeSF, which receive this activity as their click listener (ids sure, ok, zq,
	 * yc).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pcmode:
			chooseModeDialog = DialogChooseMode
					.showDialog(SFCaringPublishActivity.this, this);
			chooseModeDialog.show();
			break;
		case R.id.cartype:
			Intent intent = new Intent(this,
					ChooseBrandActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, CARTTYPE);
			break;
		// Confirm in the weekday dialog: an empty selection is refused and the dialog stays open;
		// otherwise the label shows the display form, e.g. Monday and Wednesday give "周一/三".
		case R.id.sure:
			if (getZQS().length() == 0) {
				Toast.makeText(SFCaringPublishActivity.this, "请选择周期",
						Toast.LENGTH_SHORT).show();
			}else{
			zhouqi.setText(getZQS()); 
			choosezqDialog.dismiss();
			}
			break;
		// Builds "HH:MM"-style text from the dialog's two static wheels, joining the names1 and
		// names2 entries at each wheel's current index with a colon.
		case R.id.ok:
			time.setText(DialogChooseTimeSF.names1[DialogChooseTimeSF.time1
					.getCurrentItem()]
					+ ":"
					+ DialogChooseTimeSF.names2[DialogChooseTimeSF.time2
							.getCurrentItem()]);
			choosetimeDialog.dismiss();
			break;
		// Only validated input is sent; the waiting dialog shown here is hidden in getCallback or
		// in the submit method's catch.
		case R.id.tv_order_ok:
			if (judge()) {
				if (type == 1) {
					showWaiting();
					submit1();
				} else {
					showWaiting();
					submit2();
				}
			}
			break;
		// LocalActivity is opened with type 1, 2 or 3 for start, end or waypoint; the request
		// codes START, END and ADD route the answer in onActivityResult.
		case R.id.startaddress:
			intent = new Intent(
					SFCaringPublishActivity.this,
					LocalActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, START);
			break;
		case R.id.endaddress:
			intent = new Intent(
					SFCaringPublishActivity.this,
					LocalActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, END);
			break;
		case R.id.addline:
			intent = new Intent(
					SFCaringPublishActivity.this,
					LocalActivity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, ADD);
			break;
		case R.id.zhouqi:
			// Periodic mode opens the weekday dialog seeded with the current digit string from
			// getZQs; one-time mode opens ChooseDateActivity, whose "date" extra fills the label.
			if (MODE == 1) {
				choosezqDialog = DialogChoosezq.showDialog(
						SFCaringPublishActivity.this, this,
						getZQs(),new checkedChangeListener());
				// Back or a touch outside undoes the changes as the dialog's cancel button does, so
				// the weekdays are never left emptied without a confirm.
				choosezqDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						choosezqDialog.findViewById(R.id.cancel).performClick();
					}
				});
				choosezqDialog.show();
			} else {
				intent = new Intent(
						SFCaringPublishActivity.this,
						ChooseDateActivity.class);
				startActivityForResult(intent, DATE);

			}
			break;
		case R.id.time:

			// The time dialog receives MODE so it can differ between periodic and one-time
			// schedules.
			choosetimeDialog = DialogChooseTimeSF
					.showDialog(SFCaringPublishActivity.this, this,MODE);
			choosetimeDialog.show();
			break;
		// The count never drops below 1; the minus button shows jian_s at 1 and jian above it. jia
		// has no upper limit.
		case R.id.jian:
			if (peoplenum>1) {
				peoplenum--;
				num.setText(peoplenum+"");
				if (peoplenum == 1) {
					jian.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.jian_s));
				} else {
					jian.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.jian));
				}
			}
			break;
		case R.id.jia:
			 peoplenum++;
			num.setText(peoplenum+"");
			if (peoplenum == 1) {
				jian.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.jian_s));
			} else {
				jian.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.jian));
			}
			break;
		// zq and yc are the two choices in the mode dialog; each resets the schedule fields before
		// the dialog closes.
		case R.id.zq:
			setZhouQi();
			chooseModeDialog.dismiss();
			break;
		case R.id.yc:
			setYici();
			chooseModeDialog.dismiss();
			break;
		}
	}

	/**
	 * Clears both weekday string sets so no stale periodic choice survives; with MODE 2, getZQs
	 * returns the zhouqi label, here today's date.
	 */
	private void setYici() {
		s1 = "";
		s2 = "";
		s3 = "";
		s4 = "";
		s5 = "";
		s6 = "";
		s7 = "";
		S1 = "";
		S2 = "";
		S3 = "";
		S4 = "";
		S5 = "";
		S6 = "";
		S7 = "";
		MODE = 2;
		pcmode.setText("一次性");
		zqT.setText("日       期");
		zhouqi.setText(DateTool.getToday());
		time.setText(DateTool.nextHaftHour());
		
	}

	/**
	 * Periodic mode preselects Monday to Friday in both the digit and display strings, and clears
	 * Saturday and Sunday, so getZQs and getZQS agree with the "周一至周五" label.
	 */
	private void setZhouQi() {
		MODE = 1;
		pcmode.setText("周期");
		zqT.setText("重复周期");
		s1 = "1,";
		s2 = "2,";
		s3 = "3,";
		s4 = "4,";
		s5 = "5,";
		s6 = "";
		s7 = "";
		S1 = "一/";
		S2 = "二/";
		S3 = "三/";
		S4 = "四/";
		S5 = "五/";
		S6 = "";
		S7 = "";
		zhouqi.setText("周一至周五");
		// Periodic mode resets the time to a fixed 08:30, while one-time mode uses the next half
		// hour.
		time.setText("08:30");
	}

	/**
	 * Checks run in order and only the first failure is toasted before returning false. The date
	 * message depends on the mode label. Car type and plate are required only for type 1, and a
	 * plate under 7 characters fails: 6 characters is rejected, 7 or 8 pass.
	 */
	private boolean judge() {
		if (startaddress.getText().toString().length() <= 0) {
			Toast.makeText(SFCaringPublishActivity.this, "请选择起点", Toast.LENGTH_SHORT)
					.show();
		} else if (endaddress.getText().toString().length() <= 0) {
			Toast.makeText(SFCaringPublishActivity.this, "请选择终点", Toast.LENGTH_SHORT)
					.show();
		} else if (zhouqi.getText().toString().length() <= 0) {
			if (pcmode.getText().toString().equals("一次性")) {
				Toast.makeText(SFCaringPublishActivity.this, "请选日期",
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(SFCaringPublishActivity.this, "请选择重复周期",
					Toast.LENGTH_SHORT).show();
			}
		} else if (time.getText().toString().length() <= 0) {
			Toast.makeText(SFCaringPublishActivity.this, "请选择时间", Toast.LENGTH_SHORT)
					.show();
		} else if (type==1&&cartype.getText().toString().length()<=0) {
			Toast.makeText(SFCaringPublishActivity.this, "请选择车型", Toast.LENGTH_SHORT)
			.show();
		} else if (type==1 && carno.getText().toString().length() < 7) {
			Toast.makeText(SFCaringPublishActivity.this, "请填写七位车牌号",
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Periodic mode joins the selected digits and drops the trailing comma: days 1 and 3 give
	 * "1,3," then "1,3". One-time mode returns the zhouqi label text.
	 */
	public String getZQs() {
		String string = "";
		if (MODE == 1) {
			string = s1 + s2 + s3 + s4 + s5 + s6 + s7;
			string = string.substring(0, string.length() - 1);
		} else {
			string = zhouqi.getText().toString();
		}
		return string;
	}
	
	/**
	 * Joins the display pieces, drops the trailing slash and prefixes "周": "一/三/" becomes "周一/三".
	 * No selection returns "", which the confirm handler treats as nothing chosen.
	 */
	public String getZQS() {
		String string = S1 + S2 + S3 + S4 + S5 + S6 + S7;
		if (string.length() == 0) {
			return "";
		}
		string = "周" + string.substring(0, string.length() - 1);
		return string;
	}
	/**
	 * Each waypoint becomes city+location, then ",mapx,mapy", joined by "|" with the final "|"
	 * removed, e.g. two waypoints give "AB,1,2|CD,3,4"; no waypoints give "".
	 */
	public String getMiddleWay() {
		String midway ="";
		for (int i = 0; i < adapter.list.size(); i++)
			midway +=adapter.list.get(i).getCity()+adapter.list.get(i).getLocation()+","+adapter.list.get(i).getMapx()+","+
					adapter.list.get(i).getMapy()+"|"; 
		if (midway.length()>0) {
			midway = midway.substring(0, midway.length()-1);
		}else{
			midway ="";
		}
		return midway;
	}
	/**
	 * Request codes shared by the startActivityForResult calls in onClick and the switch in
	 * onActivityResult; they must stay distinct.
	 */
	private static final int START = 0;
	private static final int END = 1;
	private static final int ADD = 2;
	private static final int CARTTYPE = 3;
	private static final int DATE = 4;
	private RadioGroup group;
	private Dialog chooseModeDialog;
	private Dialog choosezqDialog;
	private Dialog choosetimeDialog;
	private Dialog chooseDateSFDialog;
	private ImageView back;
	private TextView startaddress;
	private TextView endaddress;
	private TextView pcmode;
	private TextView zhouqi;
	private TextView time;
	private EditText price;
	private EditText remark;
	private TextView num;
	private Button jian;
	private Button jia;
	private RadioButton one;
	private RadioButton two;
	private TextView tv_order_ok;
	private LinearLayout addline;
	private TextView title;
	private UserEntity user;

	private ListView mListView;
	private String startlongitude;
	private String startlatitude;
	private String saddress;
	private String startCity;
	private String city;
	private String endlongitude;
	private String endlatitude;
	private String eaddress;
	private String endCity;
	/**
	 * Per-weekday pieces: lowercase holds the digit sent to the server, uppercase the Chinese day
	 * shown to the user. Each pair is always set or cleared together.
	 */
	private String s1 = "", s2 = "", s3 = "", s4 = "", s5 = "", s6 = "", s7 = ""; 
	private String S1 = "", S2 = "", S3 = "", S4 = "", S5 = "", S6 = "", S7 = "";
	private int type;
	/**
	 * 1 means periodic (weekday cycle), 2 means one-time (single date); the screen starts at 2.
	 */
	private int MODE = 2;
	private AddLinesAdapter adapter;
	private ArrayList<LocalBean> localBeans = new ArrayList<LocalBean>();
	private TextView cartype;
	private String typeid ;
	private String brandId ;
	private String typeIcon;
	private String typename;
	private String brandname;
	private EditText carno;
	/**
	 * Only RESULT_OK results are applied. For start and end, the city is shown as a prefix unless
	 * it equals the location city or the address already contains it, e.g. location "A", picked
	 * city "B", address "Road" shows "BRoad". The raw address is kept for submit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case START:
				startCity = data.getStringExtra("city");
				startlatitude = data.getStringExtra("latitude");
				startlongitude = data.getStringExtra("longitude");
				saddress = data.getStringExtra("address");
				if (city.equals(startCity)||saddress.contains(startCity)) {
					startaddress.setText(Html.fromHtml(saddress));
				}else {
					startaddress.setText(startCity
							+ Html.fromHtml(saddress));
				}
				break;
			case END:
				endCity = data.getStringExtra("city");
				endlatitude = data.getStringExtra("latitude");
				endlongitude = data.getStringExtra("longitude");
				eaddress = data.getStringExtra("address");
				if (city.equals(endCity)||eaddress.contains(endCity)) {
					endaddress.setText(Html.fromHtml(eaddress));
				}else {
					endaddress.setText(endCity
							+ Html.fromHtml(eaddress));
				}
				break;
			case ADD:
				// The separator line is made visible before the limit check. A fourth waypoint is
				// refused with a toast. Otherwise the list height becomes 37dp per row, so three
				// rows give 111dp converted to pixels.
				view1.setVisibility(View.VISIBLE);
				LocalBean bean = new LocalBean();
				bean.setLocation(data.getStringExtra("address"));
				bean.setMapx(data.getStringExtra("longitude"));
				bean.setMapy(data.getStringExtra("latitude"));
				bean.setCity(data.getStringExtra("city"));
				if (adapter.list.size() >= 3) {
					Toast.makeText(SFCaringPublishActivity.this,
							"亲，途经点最多设3个。", Toast.LENGTH_SHORT).show();
				} else {
					adapter.list.add(bean);
					adapter.notifyDataSetChanged();
					mListView.getLayoutParams().height = Dp_Px.dip2px(
							SFCaringPublishActivity.this, 37.0F)
							* adapter.list.size();
				}
				break;
				
			// Stores the chosen type and brand ids, names and icon; only the type name is shown,
			// and all of them are written into the user in getCallback after a successful publish.
			case CARTTYPE:
				typeid = data.getStringExtra("typeid");
				typename = data.getStringExtra("typename");
				brandId = data.getStringExtra("brandId");
				brandname = data.getStringExtra("brandname");
				typeIcon = data.getStringExtra("typeIcon");
				cartype.setText(typename);
				break;
			case DATE:
				zhouqi.setText(data.getStringExtra("date"));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null or empty reply shows the network toast. With "success" equal to "1", the car data on
	 * screen is saved into the user for either publish type, and FindRouteResultActivity opens
	 * with the inverted type: a driver publish searches type 2, a passenger publish type 1. Then
	 * this screen finishes. A missing key makes getString throw, which lands in the JSONException
	 * toast.
	 */
	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if (result == null || "".equals(result)) {
			Toast.makeText(SFCaringPublishActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String issuccess = jsonObject.getString("success");
				if (issuccess.equals("1")) {
					user.setCarNo(carno.getText().toString());
					user.setCarTypeId(typeid);
					user.setCarbrandicon(typeIcon);
					user.setCarBrandId(brandId);
					user.setCarBrand(brandname);
					user.setCarType(typename);
					UserService.updateUserEntity(user);
					Intent findroute = new Intent(SFCaringPublishActivity.this,
							FindRouteResultActivity.class);
					findroute.putExtra("slongitude", startlongitude);
					findroute.putExtra("slatitude", startlatitude);
					findroute.putExtra("elongitude", endlongitude);
					findroute.putExtra("elatitude", endlatitude);
					findroute.putExtra("scity", startCity);
					findroute.putExtra("ecity", endCity);
					if (type == 1) {
						findroute.putExtra("type", 2);
					} else {
						findroute.putExtra("type", 1);
					}
					findroute.putExtra("publish", 1);
					startActivity(findroute);
					finish();// 销毁自己
				} else {
					Toast.makeText(SFCaringPublishActivity.this,
							jsonObject.getString("error_msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SFCaringPublishActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private ScrollView scroll;
	private TextView notice1;
	private View view2;
	private View view1,view;
	private TextView numT;
	private TextView timeT;
	private LinearLayout linear2;
	private TextView zqT;
	private TextView txtinfo;
	private LinearLayout noticelay,chepailay,chexilay;
	/**
	 * Whether a car type (flag1) and a plate (flag2) are already saved; both true hides the
	 * first-time notice.
	 */
	private boolean flag1=false,flag2=false;
	/**
	 * The driver choice recomputes the car-info sections as onCreate does and shows the waypoint
	 * and seat views with driver labels. The passenger choice hides all of them. Waypoints already
	 * added stay in the adapter but submit2 does not send them. Both scroll back to the top.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.one:
			type = 1;
			if (typename!=null&&typename.length()>0) {
				cartype.setEnabled(false);
				flag1 = true;
				chexilay.setVisibility(View.GONE);
			}else{
				cartype.setEnabled(true);
				flag1 = false;
				chexilay.setVisibility(View.VISIBLE);
			}
			if (user.getCarNo()!=null&&user.getCarNo().length()>0) {
				carno.setEnabled(false);
				flag2 = true;
				chepailay.setVisibility(View.GONE);
			}else{
				carno.setEnabled(true);
				flag2 = false;
				chepailay.setVisibility(View.VISIBLE);
			}
			if (flag1&&flag2) {
				txtinfo.setText("您的爱车信息已保存，如需修改请至个人中心“我的爱车”");
				noticelay.setVisibility(View.GONE);
			}else{
				txtinfo.setText("首次发布路线需填写车辆信息以方便您的后续操作，不会公开至第三方查看及其他作用，请放心填写。");
				noticelay.setVisibility(View.VISIBLE);
			}
			notice1.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			linear2.setVisibility(View.VISIBLE);
			addline.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			numT.setText("剩余车位");
			timeT.setText("发车时间");
			title.setText("发布车主信息");
			scroll.smoothScrollTo(0, 0);
			break;
		case R.id.two:
			type = 2;
			chexilay.setVisibility(View.GONE);
			chepailay.setVisibility(View.GONE);
			noticelay.setVisibility(View.GONE);
			notice1.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			linear2.setVisibility(View.GONE);
			addline.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			numT.setText("同行人数(包括我)");
			timeT.setText("出发时间");
			title.setText("发布乘客信息");
			scroll.smoothScrollTo(0, 0);
			break;
		}
	}

	/**
	 * Free seats in driver mode, travellers including the user in passenger mode; the minus button
	 * keeps it at 1 or more.
	 */
	private int peoplenum = 1;

	/**
	 * Weekday checkbox listener handed to DialogChoosezq. Checking a day sets its digit and
	 * display pieces, unchecking clears both. It writes straight into the activity fields, so
	 * changes apply before confirm.
	 */
	public class checkedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.one:
				if (isChecked) {
					s1 = "1,";
					S1 = "一/";
				} else {
					s1 = "";
					S1 = "";
				}
				break;
			case R.id.two:
				if (isChecked) {
					s2 = "2,";
					S2 = "二/";
				} else {
					s2 = "";
					S2 = "";
				}
				break;
			case R.id.three:
				if (isChecked) {
					s3 = "3,";
					S3 = "三/";
				} else {
					s3 = "";
					S3 = "";
				}
				break;
			case R.id.four:
				if (isChecked) {
					s4 = "4,";
					S4 = "四/";
				} else {
					s4 = "";
					S4 = "";
				}
				break;
			case R.id.five:
				if (isChecked) {
					s5 = "5,";
					S5 = "五/";
				} else {
					s5 = "";
					S5 = "";
				}
				break;
			case R.id.six:
				if (isChecked) {
					s6 = "6,";
					S6 = "六/";
				} else {
					s6 = "";
					S6 = "";
				}
				break;
			case R.id.seven:
				if (isChecked) {
					s7 = "7,";
					S7 = "日/";
				} else {
					s7 = "";
					S7 = "";
				}
				break;
			}
		}
	}
}
