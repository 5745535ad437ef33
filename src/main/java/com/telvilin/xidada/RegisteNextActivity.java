/*
 * Second registration step: collects a nickname, a password typed twice, a sex choice, acceptance
 * of the terms and an optional head image for the phone number passed in the "phone" extra.
 * Pressing ok runs judge(), then a JSONGet posts the passwords in the body and the other fields in
 * the query string, and the reply comes back through getCallback tagged with REGIST. On success
 * the user is saved through UserService. If a head image was cropped, YBXApi.saveHead uploads it
 * and handler finishes the screen; otherwise the screen finishes at once. The head image travels
 * from the dialog to the gallery or camera, then to CropImageActivity, and ends in headImgPath.
 */
package com.telvilin.xidada;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.HttpUtil;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.service.YBXApi;
import com.telvilin.xidada.utils.ImageTools;
import com.telvilin.xidada.view.HeadImgDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteNextActivity extends BaseActivity implements
		View.OnClickListener, InterfaceJSONGet,
		android.widget.RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Result code given to the JSONGet and checked in getCallback, so only the registration reply
	 * builds a user.
	 */
	private final int REGIST=1;
	private EditText nickname,pass,passagain;
	private RadioGroup radiogroup; 
	private CheckBox agree;
	private ImageView back;
	private Button ok;
	private TextView service;
	/**
	 * Taken from the "phone" intent extra and sent unchanged as the mobile parameter.
	 */
	private String phone;
	/**
	 * Sent as the sex query parameter: 1 when R.id.man is checked, 2 when R.id.woman is checked.
	 */
	private int sex=1;
	
	private ImageView headimg;
	/**
	 * Created when the head image is tapped; the gallery and camera cases dismiss it, so they
	 * expect it to have been shown first.
	 */
	private Dialog changHeadDialog;
	// 拍照得到的图片存储的文件名
	private static String localTempImageFileName = "";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: gallery pick, camera
	 * capture, and the crop screen's reply.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	public static final String IMAGE_PATH = "caepool";
	
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Folder the camera writes photos into; it is created with mkdirs before a capture if it does
	 * not exist.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	
	private String headImgPath="";//empty while no head image is chosen
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe_next);
		if (savedInstanceState != null) {// 进程被回收后重建：取回拍照文件名
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
		}
		
		headimg=(ImageView)findViewById(R.id.headimg);
		headimg.setOnClickListener(this);
		nickname=(EditText)findViewById(R.id.nickname);
		pass=(EditText)findViewById(R.id.pass);
		passagain=(EditText)findViewById(R.id.passagain);
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		
		agree=(CheckBox)findViewById(R.id.agree);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		ok=(Button)findViewById(R.id.ok);
		ok.setOnClickListener(this);
		service=(TextView)findViewById(R.id.service);
		service.setOnClickListener(this);
		
		phone=getIntent().getStringExtra("phone");
		
		// Cursors stay hidden until a field is touched; each touch listener returns false so the
		// normal touch handling (focus, keyboard) still runs.
		nickname.setCursorVisible(false);
		pass.setCursorVisible(false);
		passagain.setCursorVisible(false);
		
		nickname.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nickname.setCursorVisible(true);
				return false;
			}
		});
		
		pass.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pass.setCursorVisible(true);
				return false;
			}
		});
		
		passagain.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				passagain.setCursorVisible(true);
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.headimg:
			changHeadDialog = HeadImgDialog.showDialog(this, this);
			changHeadDialog.show();
			break;
		case R.id.ok:
			if(judge()){
				// 密码放在POST正文中，不进地址
				final HashMap<String, Object> form=new HashMap<String, Object>();
				form.put("password", pass.getText().toString().trim());
				form.put("password1", passagain.getText().toString().trim());
				// The activity is passed as the InterfaceJSONGet, so the POST response reaches
				// getCallback; showWaiting here is balanced by hideWaiting at the start of
				// getCallback.
				JSONGet get=new JSONGet(RegisteNextActivity.this, this) {
					@Override
					public void onPreExecute() {
						showWaiting();
					}

					@Override
					public String doInBackground(String... params) {
						// params[0] is the URL handed to execute below, so the query-string fields
						// and the form body go out in one request.
						return HttpUtil.sendPost(form, params[0]);
					}
				};
				get.setResultCode(REGIST);String ljString="";
				try {
					// The nickname is trimmed and then URL-encoded as UTF-8 (the trimmed passwords
					// go in the POST body). Mobile and device id are appended as they are, and
					// step=2 marks this as the second registration step.
					ljString = ServerIP.REGISTSTEP+"?mobile="+phone
							+"&deviceid="+ Settings.Secure.getString(
									RegisteNextActivity.this.getContentResolver(),
									Settings.Secure.ANDROID_ID)
							+"&devicetype="+ServerIP.OS
							+ "&nickname="
							+ URLEncoder.encode(nickname.getText().toString().trim(),
									"UTF-8")
							+ "&sex="+sex+"&step=2";
					get.execute(ljString);
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 encoding fails, execute is never reached and no request is sent.
					e.printStackTrace();
				}
			}
			break;
		case R.id.service:
			Intent service=new Intent(this, AboutActivity.class);
			service.putExtra("titleName", "使用条款和隐私政策");
			service.putExtra("uRL", ServerIP.TERM);
			startActivity(service);
			break;
			//从相册中获取照片
		case R.id.info_gl_choose_img:
			changHeadDialog.dismiss();
			Intent picIntent = new Intent();
			picIntent.setAction(Intent.ACTION_PICK);
			picIntent.setType("image/*");
			startActivityForResult(picIntent, FLAG_CHOOSE_IMG);
			break;
		case R.id.info_gl_choose_phone:
			changHeadDialog.dismiss();
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				try {
					// The file name is the current time in milliseconds plus ".jpg". It is kept in
					// a field because onActivityResult needs it to rebuild the same path.
					localTempImageFileName = "";
					localTempImageFileName = String.valueOf((new Date())
							.getTime()) + ".jpg";
					File filePath = FILE_PIC_SCREENSHOT;
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					// With EXTRA_OUTPUT the camera writes the photo to this file, which is why the
					// result handler reads the file instead of the returned Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {
				}
			}
			break;
		default:
			break;
		}

	}
	//判断是否输入正确
	private boolean judge(){
		// Checks run in order and stop at the first failure, showing one toast. Only minimum
		// lengths are tested here: a nickname of " ab " passes (2 characters after trimming),
		// "abcde" fails as a password.
		if(nickname.getText().toString().trim().length()<2){
			Toast.makeText(this, "请输入2-10个字符昵称", Toast.LENGTH_SHORT).show();
			return false;
		}else if(pass.getText().toString().trim().length()<6){
			Toast.makeText(this, "请输入6-20位密码", Toast.LENGTH_SHORT).show();
			return false;
		}else if(passagain.getText().toString().trim().length()<=0){
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!pass.getText().toString().equals(passagain.getText().toString())){
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!agree.isChecked()){
			Toast.makeText(this, "您还没同意服务条款", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		// A null or empty reply and any JSONException (including a missing key read by
		// getInt/getString) both end in the same slow-network toast.
		if(result!=null&&!"".equals(result)){
			try {
				JSONObject jsonObject=new JSONObject(result);
				int success=jsonObject.getInt("success");
				if(success==1){
					if(REGIST==resultCode){
						JSONObject temObject=jsonObject.getJSONObject("data");
						UserEntity user=new UserEntity();
						
						user.setUserId(temObject.getString("userid"));//用户id
						user.setNickName(temObject.getString("nickname"));//昵称
						user.setPhone(temObject.getString("phone"));//电话
						user.setUserName(temObject.getString("username"));
						user.setLoginid(temObject.getString("loginid"));
						user.setHxpassword(temObject.getString("hxpassword"));
						user.setHxusername(temObject.getString("hxusername"));
						
						// Any sex value other than "1" is stored as female.
						if(temObject.getString("sex").equals("1")){//1代表男
							user.setSex("男");
						}else{
							user.setSex("女");
						}
						// Fields the server reply does not carry are stored as empty strings;
						// phoneys is stored as "0".
						user.setUserPic("");//头像
						
						user.setCarBrand("");//车品牌
						user.setCarType("");//车类型
						user.setCarBrandId("");
						user.setCarTypeId("");
						user.setCarNo("");
						user.setCarfnum("");
						user.setCityName("");//城市
						user.setGarden("");//小区
						user.setMapx("");
						user.setMapy("");
						user.setLastlogintime("");
						
						user.setWMapy("");
						user.setWMapx("");
						user.setWCity("");
						user.setWGarden("");
						
						user.setCarbrandicon("");//车品牌logo
						user.setPhoneys("0");
						user.setQianming("");
						UserService.saveUser(user);
						// headImgPath is only non-empty after the crop screen returned a path. The
						// upload shows the waiting dialog again, and handler hides it.
						if (!headImgPath.equals("")) {
							showWaiting();
							YBXApi.saveHead(new File(headImgPath), handler);
						} else {
							setResult(RESULT_OK);
							Toast.makeText(RegisteNextActivity.this, "注册成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
				}}else{
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		else
		Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.man:
			sex=1;
			break;
		case R.id.woman:
			sex=2;
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		// Every branch sets RESULT_OK and finishes because registration already succeeded; only
		// the toast depends on the upload outcome.
		public void handleMessage(Message msg) {
			hideWaiting();
			switch (msg.what) {
			case R.id.http_ok:
				if (msg.arg1 == 1) {
					// On success msg.obj holds the picture value, which is written to the user
					// from CarpoolApplication.getLoginUser(), not to the entity built in
					// getCallback.
					String pic = (String) msg.obj;
					UserEntity user = CarpoolApplication.getInstance()
							.getLoginUser();
					user.setUserPic(pic);
					UserService.updateUserEntity(user);
					setResult(RESULT_OK);
					finish();
					Toast.makeText(RegisteNextActivity.this, "注册成功",
							Toast.LENGTH_SHORT).show();
				} else {
					setResult(RESULT_OK);
					finish();
					Toast.makeText(RegisteNextActivity.this, "头像上传失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.http_error:
				setResult(RESULT_OK);
				finish();
				Toast.makeText(RegisteNextActivity.this, "图片上传失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file name across activity recreation so the FLAG_CHOOSE_PHONE result
		// can still locate the photo.
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FLAG_CHOOSE_IMG:
			// data is null when the gallery pick is cancelled, and then nothing happens.
			if (data != null) {
				Uri uri = data.getData();
				// With a non-empty authority the Uri is treated as a content Uri and the file path
				// is read from the DATA column. Without one, uri.getPath() is used directly as the
				// file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// No cursor, no row or no DATA column: the picture cannot be found.
					if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						if (cursor != null) cursor.close();
						System.out.println("图片加载失败");
						Toast.makeText(RegisteNextActivity.this,
								R.string.info_picture_find_fail,
								Toast.LENGTH_SHORT).show();
						return;
					}
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Intent i = new Intent(RegisteNextActivity.this,
							CropImageActivity.class);
					i.putExtra("path", path);
					startActivityForResult(i, FLAG_MODIFY_FINISH);

				}else{
					Intent i = new Intent(RegisteNextActivity.this,
							CropImageActivity.class);
					i.putExtra("path", uri.getPath());
					startActivityForResult(i, FLAG_MODIFY_FINISH);
				}
			}
			break;
		case FLAG_CHOOSE_PHONE:
			if (resultCode != RESULT_OK) {
				break;// 取消拍照时没有照片可裁剪
			}
			// Rebuilds the same path the capture was written to, from FILE_PIC_SCREENSHOT and the
			// saved file name.
			File f=new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			// 裁剪图片
			Intent i = new Intent(RegisteNextActivity.this,
					CropImageActivity.class);
			i.putExtra("path", f.getAbsolutePath());
			startActivityForResult(i, FLAG_MODIFY_FINISH);
			break;
		case FLAG_MODIFY_FINISH:
			if (data != null) {
				// The crop screen returns its output file in the "path" extra; that file is both
				// shown here as a round bitmap and uploaded after registration.
				headImgPath = data.getStringExtra("path");
				Bitmap b = BitmapFactory.decodeFile(headImgPath);
				
				headimg.setImageBitmap(ImageTools.toRoundBitmap(b));
			}
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
