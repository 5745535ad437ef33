/*
 * Lets the user choose a route search's start and end points and opens FindRouteResultActivity
 * with them. Points are picked through LocalActivity for a result or swapped in place, and the end
 * can be filled from the logged-in user's saved home or work address; the radio group sets the
 * type passed along. When the user has no saved home or work address, tapping that shortcut opens
 * the picker and sends the chosen point to the server through JSONGet, and getCallback stores it
 * with UserService and shows it once the server reports success. Request codes route picker
 * results in onActivityResult, while separate result codes route server replies in getCallback.
 */
package com.telvilin.xidada;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找线路界面
 */
public class FindRouteActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener,InterfaceJSONGet {
	private ImageView back, changeimg, zsimg;
	private RadioGroup radio;
	/**
	 * Search type sent to the result screen; onCheckedChanged keeps it at 1 or 2 to match the
	 * checked radio button.
	 */
	private int type = 1;
	private TextView start, end, liveaddr, workaddr;
	/**
	 * Start (s) and end (e) point fields; being static, they are shared by all instances of this
	 * screen and keep their values after it closes, until something overwrites them.
	 */
	private static String slongitude, slatitude, scity, sprovince, saddress,
			elongitude, elatitude, ecity, eprovince, eaddress;
	// 交换起点与终点时的临时值
	private String clongitude, clatitude, ccity, cprovince, caddress, ctxt;
	private SharedPreferences preferences;
	private Button sure;
	private String city;
	private LinearLayout linear;
	private UserEntity user;
	// 提交中的家/公司地址；成功回调时才写到最新保存的user上
	private Intent liveData, workData;
	private TextView txt;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int START = 1;
	private final int END = 2;
	private final int PICKLIVEADDR = 3;
	private final int PICKWORKADDR = 4;
	/**
	 * Result codes handed to JSONGet and returned in getCallback; they are matched apart from the
	 * request codes, so CHANGLIVEADDR sharing the value 1 with START causes no clash.
	 */
	private final int CHANGLIVEADDR = 1;
	private final int CHANGWORKADDR = 3;
	private int mcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_route);
		radio = (RadioGroup) findViewById(R.id.radiogroup);
		radio.setOnCheckedChangeListener(this);
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.end);
		liveaddr = (TextView) findViewById(R.id.liveaddr);
		workaddr = (TextView) findViewById(R.id.workaddr);
		linear = (LinearLayout) findViewById(R.id.linear);
		txt = (TextView) findViewById(R.id.txt);
		liveaddr.setOnClickListener(this);
		workaddr.setOnClickListener(this);
		changeimg = (ImageView) findViewById(R.id.changeimg);
		changeimg.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		sure = (Button) findViewById(R.id.sure);
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		// A missing extra gives 0, which, like any value other than 1, checks the second button;
		// since the listener is registered above, that check runs onCheckedChanged and turns type
		// 0 into 2.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			radio.check(R.id.one);
		} else {
			radio.check(R.id.two);
		}
		// The start fields come from the application's stored location only when the stored
		// address is not the literal "nullnullnull"; otherwise the start text stays empty.
		if(!CarpoolApplication.getInstance().getParem("address").equals("nullnullnull")){
			slongitude = CarpoolApplication.getInstance().getParem("Longitude");
			slatitude = CarpoolApplication.getInstance().getParem("Latitude");
			scity = CarpoolApplication.getInstance().getParem("locCity");
			saddress = CarpoolApplication.getInstance().getParem("address");
			sprovince = CarpoolApplication.getInstance().getParem("province");
			city = CarpoolApplication.getInstance().getParem("locCity");
			start.setText(saddress);
		}
		user = CarpoolApplication.getInstance().getLoginUser();
		// Without a logged-in user the home/work shortcut row and its label are hidden, and the
		// shortcut taps below do nothing.
		if (user != null) {
			liveaddr.setText(user.getGarden());
			workaddr.setText(user.getWGarden());
			linear.setVisibility(View.VISIBLE);
		} else {
			linear.setVisibility(View.GONE);
			txt.setVisibility(View.GONE);
		}
		
	}
	@Override
	protected void onResume() {
		// Re-read on every return to the screen, so the shortcuts and the city comparisons use the
		// current login user and located city.
		user = CarpoolApplication.getInstance().getLoginUser();
		city = CarpoolApplication.getInstance().getParem("locCity");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 点击显示线路查询结果
		case R.id.sure:

			// Both texts must be non-empty; the coordinates sent are whatever the s and e fields
			// hold at this moment.
			if (start.getText().toString().length() > 0
					&& end.getText().toString().length() > 0) {
				intent = new Intent(this, FindRouteResultActivity.class);
				intent.putExtra("slongitude", slongitude);
				intent.putExtra("slatitude", slatitude);
				intent.putExtra("elongitude", elongitude);
				intent.putExtra("elatitude", elatitude);
				intent.putExtra("scity", scity);
				intent.putExtra("ecity", ecity);
				intent.putExtra("type", type);
				startActivity(intent);

			} else if (start.getText().toString().length() == 0) {
				Toast.makeText(this, "请选择起点位置", Toast.LENGTH_SHORT).show();

			} else if (end.getText().toString().length() == 0) {
				Toast.makeText(this, "请选择终点位置", Toast.LENGTH_SHORT).show();

			}
			break;
		// 交换起点与终点
		case R.id.changeimg:
			// The current start goes into the c temporaries first so it is not lost when the end
			// overwrites it; for example, start A and end B become start B and end A, both in the
			// fields and in the shown text.
			clongitude = slongitude;
			clatitude = slatitude;
			ccity = scity;
			caddress = saddress;
			cprovince = sprovince;
			ctxt = start.getText().toString();
			slongitude = elongitude;
			slatitude = elatitude;
			scity = ecity;
			saddress = eaddress;
			sprovince = eprovince;
			elongitude = clongitude;
			elatitude = clatitude;
			ecity = ccity;
			eaddress = caddress;
			eprovince = cprovince;
			start.setText(end.getText().toString());
			end.setText(ctxt);

			break;
		// The type extra tells LocalActivity which point is being picked; the reply arrives under
		// START or END.
		case R.id.start:
			intent = new Intent(this, LocalActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, START);
			break;
		case R.id.end:
			intent = new Intent(this, LocalActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, END);
			break;
		// The home shortcut fills the destination, not the start. With an empty home address, the
		// user picks one first and the result comes back under PICKLIVEADDR.
		case R.id.liveaddr:
			if (user != null && !user.getGarden().equals("")) {
				start.setTextColor(getResources().getColor(R.color.txt_black));
				end.setTextColor(getResources().getColor(R.color.txt_black));
				start.setHint("请选择起点");
				// The home point fills the end fields, with mapx as longitude and mapy as
				// latitude, the same mapping withLive uses when storing a picked point.
				elongitude = user.getMapx();
				elatitude = user.getMapy();
				ecity = user.getCityName();
				eaddress = user.getGarden();
				eprovince = user.getProvinceName();
				end.setText(user.getGarden());
			} else if (user != null && user.getGarden().equals("")) {
				intent = new Intent(FindRouteActivity.this, LocalActivity.class);
				startActivityForResult(intent, PICKLIVEADDR);
			}
			break;
		case R.id.workaddr:
			if (user != null && !user.getWGarden().equals("")) {
				start.setTextColor(getResources().getColor(R.color.txt_black));
				end.setTextColor(getResources().getColor(R.color.txt_black));
				start.setHint("请选择起点");
				elongitude = user.getWMapx();
				elatitude = user.getWMapy();
				ecity = user.getWCity();
				eaddress = user.getWGarden();
				eprovince = user.getWProvince();
				end.setText(user.getWGarden());
			} else if (user != null && user.getWGarden().equals("")) {

				intent = new Intent(FindRouteActivity.this, LocalActivity.class);
				startActivityForResult(intent, PICKWORKADDR);
			}
			break;
		default:
			break;
		}

	}
	private void changeLiveAddr(UserEntity user) {
		// The anonymous subclass overrides onPreExecute with an empty body, so JSONGet's own
		// pre-execute step does not run for this request; this activity, as InterfaceJSONGet,
		// receives the reply.
		JSONGet jsonGet = new JSONGet(FindRouteActivity.this, this) {

			@Override
			public void onPreExecute() {
			}
		};
		// Province, city and garden go through Uri.encode because they can hold spaces or
		// non-ASCII text; the user id and coordinates are appended as they are.
		String url = ServerIP.CHANGELIVEADDR + "?userid=" + user.getUserId()
				+ "&mapx=" + user.getMapx() + "&mapy=" + user.getMapy()
				+ "&province=" + Uri.encode(user.getProvinceName())
				+ "&city=" + Uri.encode(user.getCityName()) + "&garden=" + Uri.encode(user.getGarden());
		// getCallback uses this code to tell that the reply belongs to the home address.
		jsonGet.setResultCode(CHANGLIVEADDR);
		jsonGet.execute(url);
	}

	private void changeWorkAddr(UserEntity user) {
		JSONGet jsonGet = new JSONGet(FindRouteActivity.this, this) {

			@Override
			public void onPreExecute() {
			}
		};
		// Same query layout as changeLiveAddr, built from the work fields.
		String url = ServerIP.CHANGEWORKADDR + "?userid=" + user.getUserId()
				+ "&mapx=" + user.getWMapx() + "&mapy=" + user.getWMapy()
				+ "&province=" + Uri.encode(user.getWProvince()) + "&city="
				+ Uri.encode(user.getWCity()) + "&garden=" + Uri.encode(user.getWGarden());
		jsonGet.setResultCode(CHANGWORKADDR);
		jsonGet.execute(url);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.one:
			type = 1;
			break;
		case R.id.two:
			type = 2;
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves every field and text unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START:
				slongitude = data.getStringExtra("longitude");
				slatitude = data.getStringExtra("latitude");
				scity = data.getStringExtra("city");
				saddress = data.getStringExtra("address");
				sprovince = data.getStringExtra("province");
				// The city prefix is added only when the point lies outside the located city and
				// the address does not already name it: with located city C, picked city D and
				// address "X road", the text shows "DX road", while picked city C shows "X road".
				if (city.equals(scity) || saddress.contains(scity)) {
					start.setText(saddress);
				} else {
					start.setText(scity + saddress);
				}
				start.setTextColor(getResources().getColor(R.color.txt_black));
				break;
			case END:
				// 终点
				elongitude = data.getStringExtra("longitude");
				elatitude = data.getStringExtra("latitude");
				ecity = data.getStringExtra("city");
				eaddress = data.getStringExtra("address");
				eprovince = data.getStringExtra("province");
				// Same display rule as START, applied to the end point.
				if (city.equals(ecity) || eaddress.contains(ecity)) {
					end.setText(eaddress);
				} else {
					end.setText(ecity + eaddress);
				}
				end.setTextColor(getResources().getColor(R.color.txt_black));
				break;
			// The picked home point goes on a fresh copy of the saved user only, leaving the search's
			// start and end, the user and the shown home address alone. getCallback puts it on the
			// then saved user, shows it and saves it through UserService only after a "1" success.
			case PICKLIVEADDR:
				liveData = data;
				changeLiveAddr(withLive(data));
				break;
			// Same as PICKLIVEADDR but for the work address.
			case PICKWORKADDR:
				workData = data;
				changeWorkAddr(withWork(data));
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** A fresh copy of the saved user with the picked home point. */
	private UserEntity withLive(Intent data) {
		// Writes the picker's address, longitude, latitude, city and province extras into the home
		// fields of the object getLoginUser returns, and returns that object.
		UserEntity live = CarpoolApplication.getInstance().getLoginUser();
		live.setGarden(data.getStringExtra("address"));
		live.setMapx(data.getStringExtra("longitude"));
		live.setMapy(data.getStringExtra("latitude"));
		live.setCityName(data.getStringExtra("city"));
		live.setProvinceName(data.getStringExtra("province"));
		return live;
	}

	/** A fresh copy of the saved user with the picked work point. */
	private UserEntity withWork(Intent data) {
		// Same as withLive but into the work fields: WGarden, WMapx, WMapy, WCity and WProvince.
		UserEntity work = CarpoolApplication.getInstance().getLoginUser();
		work.setWGarden(data.getStringExtra("address"));
		work.setWMapx(data.getStringExtra("longitude"));
		work.setWMapy(data.getStringExtra("latitude"));
		work.setWCity(data.getStringExtra("city"));
		work.setWProvince(data.getStringExtra("province"));
		return work;
	}

	@Override
	public void getCallback(int resultCode, String result) {
		// The waiting indicator is hidden first, so it goes away on every outcome, including the
		// empty reply below.
		hideWaiting();
		// A null or empty reply is treated as a network failure, and nothing is saved.
		if(result == null || "".equals(result)){
			Toast.makeText(FindRouteActivity.this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG ).show();
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(result);
			// Only the string "1" counts as success; anything else shows the server's error_msg. A
			// missing key throws JSONException, which is printed and shown as the network toast.
			if(object.getString("success").equals("1")){
				switch (resultCode) {
				case CHANGLIVEADDR:
					// The saved data comes from liveData, the Intent kept when the request was
					// sent, applied to whatever getLoginUser returns now; the result becomes this
					// activity's user, so later home taps use the new address.
					user = withLive(liveData);
					UserService.updateUserEntity(user);
					// Same city-prefix rule as the start and end texts.
					if (city.equals(user.getCityName()) || user.getGarden().contains(user.getCityName())) {
						liveaddr.setText(user.getGarden());
					} else {
						liveaddr.setText(user.getCityName() + user.getGarden());
					}
					break;
				case CHANGWORKADDR:
					// Same steps as the home case, using workData and the work fields.
					user = withWork(workData);
					UserService.updateUserEntity(user);
					if (city.equals(user.getWCity()) || user.getWGarden().contains(user.getWCity())) {
						workaddr.setText(user.getWGarden());
					} else {
						workaddr.setText(user.getWCity() + user.getWGarden());
					}
					break;
				}
			}else {
				// Nothing is saved in this branch, and the shortcut text keeps its old value.
				Toast.makeText(FindRouteActivity.this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(FindRouteActivity.this, "您的网速不给力，请稍后重试",
					Toast.LENGTH_LONG ).show();
		}
		
	}
}
