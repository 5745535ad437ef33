/*
 * Fragment for the user's own page: it shows the logged-in user's name, sex, city, head picture
 * and car details, plus the first trip the server returns, and its rows open other screens.
 * onActivityCreated looks up the views once through the host activity. onResume refills every
 * shown field from the application's login user and calls getList2(). The radio group switches
 * type between 1 and 2, shows or hides the car block, and fetches the list again. getCallback then
 * fills the start and end labels from the first entry, or clears them.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.common.BaseFragment;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 * */
public class MyCenterActivity extends  BaseFragment
		implements RadioGroup.OnCheckedChangeListener, InterfaceJSONGet, OnClickListener  {
private ImageView head,back;//头像
private TextView txttxt,myusername,city;
private RadioGroup group;
private ImageView sex;// 性别
private TextView star;// 起始地
private TextView end;//目的地
/**
 * Holds 1 or 2 as set by the radio group, and is sent both in the trip request and to
 * HadRouteActivity.
 */
private int type=1;
private RelativeLayout share, quest, set,note,note1,mycar;
private UserEntity user;
public ImageLoader imageLoader;
private LinearLayout carinfo;//car
private TextView carbrandtype,carno;
private RelativeLayout carlayout;
private ImageView carbrandico;
private RelativeLayout about;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	return inflater.inflate(R.layout.activity_my_center, container, false);
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// When the saved state carries isConflict as true, setup stops here and none of the view
	// fields are bound.
	if (savedInstanceState != null
			&& savedInstanceState.getBoolean("isConflict", false)) {
		return;
	}
	imageLoader=new ImageLoader(getActivity());
	user = CarpoolApplication.getInstance().getLoginUser();
	// Views are found through getActivity() rather than the inflated root, so these ids must be
	// present in the host activity's hierarchy once this fragment's layout is attached.
	share = (RelativeLayout) getActivity().findViewById(R.id.share);
	share.setOnClickListener(this);
	quest = (RelativeLayout) getActivity().findViewById(R.id.quest);
	quest.setOnClickListener(this);
	set = (RelativeLayout) getActivity().findViewById(R.id.set);
	set.setOnClickListener(this);
	note = (RelativeLayout) getActivity().findViewById(R.id.note);
	note.setOnClickListener(this);
	note1 = (RelativeLayout) getActivity().findViewById(R.id.note1);
	note1.setOnClickListener(this);
	mycar = (RelativeLayout) getActivity().findViewById(R.id.mycar);
	back= (ImageView) getActivity().findViewById(R.id.back);
	back.setOnClickListener(this);
	head = (ImageView) getActivity().findViewById(R.id.myhead);
	head.setOnClickListener(this);
	txttxt= (TextView) getActivity().findViewById(R.id.txttxt);
	sex = (ImageView) getActivity().findViewById(R.id.sex);
	star= (TextView) getActivity().findViewById(R.id.star);
	end= (TextView) getActivity().findViewById(R.id.end);
	myusername= (TextView) getActivity().findViewById(R.id.myusername);
	group=(RadioGroup) getActivity().findViewById(R.id.mradiogroup);
	group.setOnCheckedChangeListener(this);
	carinfo=(LinearLayout) getActivity().findViewById(R.id.carinfo);
	carbrandtype=(TextView) getActivity().findViewById(R.id.carbrandtype);
	carno=(TextView) getActivity().findViewById(R.id.carno);
	city=(TextView) getActivity().findViewById(R.id.city);
	carlayout=(RelativeLayout) getActivity().findViewById(R.id.carlayout);
	carlayout.setOnClickListener(this);
	carbrandico=(ImageView) getActivity().findViewById(R.id.carbrandico);
	about= (RelativeLayout) getActivity().findViewById(R.id.about);
	about.setOnClickListener(this);

}
@Override
public void onResume() {
	// The login user is read again on every resume, so the fields follow the current user each
	// time the page returns; a null user finishes the host activity instead.
	user = CarpoolApplication.getInstance().getLoginUser();
	if(user == null){
		getActivity().finish();
	}else{
	// Empty strings select placeholder texts: empty brand and type give 请选择车型, an empty plate
	// gives 请填写车牌号, and an empty nickname gives 小亿. Any sex value other than 男 shows the woman
	// icon.
	if(user.getCarBrand().equals("") & user.getCarType().equals(""))
	carbrandtype.setText("请选择车型");
	else
	carbrandtype.setText(user.getCarBrand()+user.getCarType());
	if(user.getCarNo().equals(""))
	carno.setText("请填写车牌号");
	else
	carno.setText(user.getCarNo());
	if(user.getNickName().equals(""))
	myusername.setText("小亿");
	else
	myusername.setText(user.getNickName());
	if(user.getSex().equals("男"))
	sex.setImageResource(R.drawable.man);
	else
	sex.setImageResource(R.drawable.woman);
	city.setText(user.getCityName()+"");
	// 设置头像
	if (user.getUserPic() != null&&!user.getUserPic().equals("")) {
		imageLoader.DisplayImage(user.getUserPic(),
				getActivity(), head,200,R.drawable.moren_head_s,"2");
	} else {
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.moren_head_s);
		head.setImageBitmap(ImageTools.toRoundBitmap(b));
	}
	// 车系头像
	imageLoader.DisplayImage(user.getCarbrandicon(), getActivity(),
			carbrandico,200,R.drawable.stub,"2");
	// Each resume sends a fresh trip request, so the start and end labels are refreshed whenever
	// the page comes back.
	getList2();//获取行程
		}

	super.onResume();
}

private void getList2() {
	JSONGet jsonGet = new JSONGet(getActivity(),this) {
		
		@Override
		public void onPreExecute() {
		}

	};
	// For example, user 8 with type 2 requests CARPOOLCENTERLIST?userid=8&type=2.
	String request = ServerIP.CARPOOLCENTERLIST + "?userid="+user.getUserId()+"&type="+type;
	jsonGet.execute(request);

}
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.myhead://我的信息
		Intent myInfo = new Intent(getActivity(),
				MyInformationActivity.class);
		startActivity(myInfo);
		break;
		
	case R.id.carlayout://车型信息
		Intent carInfo = new Intent(getActivity(),
				MyCarInfoActivity.class);
		startActivity(carInfo);
		break;
		
	case R.id.note://开通路线
		Intent note = new Intent(getActivity(),HadRouteActivity.class);
		note.putExtra("type", type);
		note.putExtra("userId", user.getUserId());
		// Both note rows open HadRouteActivity with the same extras: the current type, the user
		// id, and the integer 2 under "TYPE". Keys are case-sensitive, so "type" and "TYPE" are
		// two separate entries.
		note.putExtra("TYPE", 2);
		startActivity(note);
		break;
	
    case R.id.note1:
    	Intent note1 = new Intent(getActivity(),HadRouteActivity.class);
    	note1.putExtra("type", type);
    	note1.putExtra("userId", user.getUserId());
    	note1.putExtra("TYPE", 2);
		startActivity(note1);
		break;
    case R.id.share://分享
		Intent share = new Intent(getActivity(),ShareActivity.class);
		startActivity(share);
		break;
    case R.id.quest://问题反馈
		Intent questIntent = new Intent(getActivity(),QuestionCallbackActivity.class);
		startActivity(questIntent);
		break;
    case R.id.set://更多设置
		Intent moreset = new Intent(getActivity(),MoreSetActivity.class);
		startActivity(moreset);
		break;
    case R.id.about://关于
		Intent about = new Intent(getActivity(),AboutActivity.class);
		// This row reuses the 最新版本 title but sends ServerIP.ABOUT as the address.
		about.putExtra("titleName", "最新版本");
		about.putExtra("uRL", ServerIP.ABOUT);
		startActivity(about);
		break;
		
	default:
		break;
	}
}
@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
	switch (checkedId) {
	// Only these two ids change type; any other checked id leaves both type and the list
	// untouched.
	case R.id.mcz:
		type = 1;
	    carinfo.setVisibility(View.VISIBLE);
		getList2();
		break;
	case R.id.mck:
		type = 2;
		carinfo.setVisibility(View.GONE);
		getList2();
		break;
	default:
		break;
	}
}
@Override
public void getCallback(int resultCode, String result) {
	hideWaiting();
	if (result == null || "".equals(result)) {
		Toast.makeText(getActivity(), "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		return;
	}else{
	try {
		JSONObject jsonObject = new JSONObject(result);
		if(jsonObject.getString("success").equals("1")){
			// data must be a JSON array, which Gson maps to CarpoolBean objects. An empty list
			// clears both labels, disables note1 and shows txttxt; otherwise only the first
			// entry's start and end are shown and note1 is enabled again.
			JSONArray array = jsonObject.getJSONArray("data");
			Gson gson=new Gson();
			ArrayList<CarpoolBean> list = gson.fromJson(array.toString(),
					new TypeToken<List<CarpoolBean>>(){}.getType());
			if(list.size() == 0){
				star.setText("");
				end.setText("");
				note1.setEnabled(false);
				txttxt.setVisibility(View.VISIBLE);
			}else{
			note1.setEnabled(true);
			star.setText(list.get(0).getStartlocation());//起始地
			end.setText(list.get(0).getEndlocation());//目的地
			txttxt.setVisibility(View.GONE);
			}
			
		}else{
			Toast.makeText(getActivity(), jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
		}
	} catch (JSONException e) {
		// A malformed reply, or one missing a key that is read, ends here with a generic 出错了 toast
		// and leaves the earlier labels as they were.
		Toast.makeText(getActivity(), "出错了", Toast.LENGTH_LONG).show();
	}
	}
}

}
