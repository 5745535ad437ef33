/*
 * Shows the logged-in user's profile and sends each edit to the server. onCreate loads the user
 * from CarpoolApplication and fills the views through getData. Taps open child screens for a
 * result, open choice dialogs whose buttons come back through onClick, or log out. Sex, phone
 * privacy and address edits go out as JSONGet requests whose replies land in getCallback, which
 * updates the screen's user, the stored copy (through UserService) and the view only on success.
 * The avatar runs from picker or camera, through CropImageActivity, to an upload through YBXApi
 * whose reply reaches the handler, while sexString, phoneString and changedUser carry the picked
 * value from onClick to the callback.
 */
package com.telvilin.xidada;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ContactService;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.service.YBXApi;
import com.telvilin.xidada.utils.ImageTools;
import com.telvilin.xidada.view.DialogBaomi;
import com.telvilin.xidada.view.DialogSex;
import com.telvilin.xidada.view.HeadImgDialog;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen: shows the stored user and sends each edit to the server. Request codes and
 * JSONGet result codes are separate number spaces, so CHANGEINFO and CHANGWORKADDR can both be 3.
 */
public class MyInformationActivity extends BaseActivity implements
		View.OnClickListener, InterfaceJSONGet {
	private ImageView back, headimg;
	/**
	 * Request code for child editors that save the user themselves; onActivityResult case CHANGEINFO
	 * reloads the user when it is returned.
	 */
	private final int CHANGEINFO = 3;
	private UserEntity user;
	private UserEntity changedUser;// 改家/公司地址时发出的用户，服务器成功后才取用
	private TextView name, sex, city, workaddr, phone, changepass, qianming,
			phoneys;
	private Button  logout;
	// 头像相关
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	public static final String IMAGE_PATH = "caepool";
	/**
	 * Static so that case FLAG_CHOOSE_PHONE of onActivityResult rebuilds the same camera file name
	 * that was passed to the capture intent; kept in the saved instance state for when the process
	 * is killed meanwhile.
	 */
	private static String localTempImageFileName = "";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera shots go under the external storage folder caepool/images/screenshots; case
	 * info_gl_choose_phone creates the folder when it is missing.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	private final int MYLOCAL = 11;
	private final int MYWORKLOCAL = 12;
	private Dialog changHeadDialog;
	private Dialog sexDialog;
	public ImageLoader imageLoader;
	private final int CHANGLIVEADDR = 1;
	private final int CHANGESEX = 2;
	private final int CHANGWORKADDR = 3;
	private final int CHANGPHONEYS=4;
	private Dialog baomiDialog;
	/**
	 * Label picked in onClick when the sex request is sent; getCallback case CHANGESEX shows it
	 * and stores it in the user.
	 */
	private String sexString;
	/**
	 * Holds "0" or "1" as picked in onClick; getCallback case CHANGPHONEYS turns "0" into public
	 * and any other value into private.
	 */
	private String phoneString;
	/**
	 * Receives the avatar upload reply for YBXApi.saveHead and hides the waiting view shown in
	 * case FLAG_MODIFY_FINISH. On http_ok, arg1 equal to 1 means success and obj holds the new
	 * picture address, which goes into the user and is stored; any other arg1 only shows a failure
	 * toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideWaiting();
			switch (msg.what) {

			case R.id.http_error:
				Toast.makeText(MyInformationActivity.this, "图片上传失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.http_ok:
				if (msg.arg1 == 1) {
					String pic = (String) msg.obj;
					user.setUserPic(pic);
					UserService.updateUserEntity(user);
					Toast.makeText(MyInformationActivity.this, "头像上传成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyInformationActivity.this, "头像上传失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		if (savedInstanceState != null) {// 进程被回收后重建：取回拍照文件名
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
		}
		imageLoader = new ImageLoader(getApplicationContext());
		// getData dereferences this user at once, so a logged-in user must exist when the screen
		// opens.
		user = CarpoolApplication.getInstance().getLoginUser();
		back = (ImageView) findViewById(R.id.back);
		headimg = (ImageView) findViewById(R.id.headimg);
		headimg.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex);
		city = (TextView) findViewById(R.id.city);
		workaddr = (TextView) findViewById(R.id.workaddr);
		phone = (TextView) findViewById(R.id.phone);
		changepass = (TextView) findViewById(R.id.changepass);
		qianming = (TextView) findViewById(R.id.qianming);
		phoneys=(TextView)findViewById(R.id.phoneys);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		back.setOnClickListener(this);
		headimg.setOnClickListener(this);
		name.setOnClickListener(this);
		sex.setOnClickListener(this);
		city.setOnClickListener(this);
		workaddr.setOnClickListener(this);
		phone.setOnClickListener(this);
		changepass.setOnClickListener(this);
		qianming.setOnClickListener(this);
		phoneys.setOnClickListener(this);
		getData();

	}

	@Override
	protected void onResume() {
		closeKey();
		super.onResume();
	}

	private void closeKey() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 实现禁止输入法弹出
	}

	/**
	 * Fills every view from the current user, and runs again after CHANGEINFO so that edits saved
	 * by child screens appear. An empty nickname shows the default name 小亿, any sex other than 男
	 * shows 女, and a phone-privacy value other than "0" shows 保密.
	 */
	public void getData() {

		if (user.getNickName().equals("")) {
			name.setText("小亿");
		} else {
			name.setText(user.getNickName());
		}
		if (user.getSex().equals("男")) {
			sex.setText("男");
		} else {
			sex.setText("女");
		}
		// City and garden strings are joined with no separator; the work address below is built
		// the same way.
		city.setText(user.getCityName() + user.getGarden());
		workaddr.setText(user.getWCity() + user.getWGarden());
		phone.setText(user.getPhone());
		// A null or empty picture address falls back to the bundled default head, rounded like a
		// loaded one.
		if (user.getUserPic()!=null&&!user.getUserPic().equals("")) {
			// 异步加载头像
			imageLoader.DisplayImage(user.getUserPic(),this, headimg, 300,
					R.drawable.moren_head_s, "2");

		} else {// 默认头像
			Bitmap b = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.moren_head_s);
			headimg.setImageBitmap(ImageTools.toRoundBitmap(b));
		}

		// The signature is parsed as HTML, so tags in it are rendered and not shown as text.
		qianming.setText(Html.fromHtml(user.getQianming()));
		if (user.getPhoneys().equals("0")) {
			phoneys.setText("公开");
		}else{
			phoneys.setText("保密");
		}

	}

	/**
	 * Sends one profile field change; onClick calls it only for sex, with type "2" and value "1"
	 * for 男 or "2" for 女, so user 42 choosing 男 gives ?userid=42&type=2&value=1. The reply is
	 * routed as CHANGESEX whatever type is passed, and no waiting view is shown because
	 * onPreExecute is empty.
	 */
	private void change(String type, String value) {
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {

			}

		};
		String urlString = ServerIP.CHNAGEINFO + "?userid="
				+ user.getUserId() + "&type=" + type + "&value=" + value;
		get.setResultCode(CHANGESEX);
		get.execute(urlString);
	}
	/**
	 * Sends the phone privacy status ("0" shown as public, "1" as private) and routes the reply as
	 * CHANGPHONEYS; like change(), it shows no waiting view.
	 */
	private void changePhoneys(String value) {
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {

			}

		};
		String urlString = ServerIP.CHNAGEPHONEYS + "?userid="
				+ user.getUserId()+"&status="+value;
		get.setResultCode(CHANGPHONEYS);
		get.execute(urlString);
	}

	/**
	 * The caller has written the new address into a fresh copy of the stored user. The screen's
	 * user, the stored copy and the shown address take it only on the server's success reply.
	 */
	private void changeLiveAddr(UserEntity user) {
		changedUser = user;
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
				showWaiting();
			}

		};
		// Province, city and garden go through Uri.encode so that spaces, & or non-ASCII names
		// cannot break the query; coordinates are sent as stored.
		String urlString = ServerIP.CHANGELIVEADDR + "?userid="
				+ user.getUserId() + "&mapx="
				+ user.getMapx() + "&mapy=" + user.getMapy()
				+ "&province=" + Uri.encode(user.getProvinceName()) + "&city="
				+ Uri.encode(user.getCityName()) + "&garden=" + Uri.encode(user.getGarden());
		get.setResultCode(CHANGLIVEADDR);
		get.execute(urlString);
	}

	/** 我的地址 **/
	private void changeWorkAddr(UserEntity user) {
		// Same flow as changeLiveAddr but for the work fields (WMapx, WMapy, WProvince, WCity,
		// WGarden), with the reply routed as CHANGWORKADDR.
		changedUser = user;
		JSONGet get = new JSONGet(this, this) {

			@Override
			public void onPreExecute() {
				showWaiting();
			}

		};
		String urlString = ServerIP.CHANGEWORKADDR + "?userid="
				+ user.getUserId() + "&mapx="
				+ user.getWMapx() + "&mapy=" + user.getWMapy()
				+ "&province=" + Uri.encode(user.getWProvince()) + "&city="
				+ Uri.encode(user.getWCity()) + "&garden=" + Uri.encode(user.getWGarden());
		get.setResultCode(CHANGWORKADDR);
		get.execute(urlString);
	}

	/**
	 * The dialog cannot be dismissed by touching outside it, and it stays up until logout
	 * succeeds or fails.
	 */
	void logout() {
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		CarpoolApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// The stored user is deleted first, and through && the contacts are
						// deleted only if that succeeds. Only when both succeed are the main
						// screen and this one closed and the login screen opened with istoLogin=1;
						// otherwise the dialog just closes and this screen stays.
						if (UserService.deleUser()&&ContactService.deleContacts()) {
							CarpoolApplication.getInstance().logout(null);
							if (ChartMainActivity.instance != null) {// 进程被回收后重建时主页面尚未打开
								ChartMainActivity.instance.finish();
							}
							finish();
							Intent intent = new Intent(
									MyInformationActivity.this,
									LoginActivity.class);
							intent.putExtra("istoLogin", 1);
							startActivity(intent);
						}

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// A failed logout leaves all local data in place and only reports a slow network.
			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(MyInformationActivity.this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the screen's own views and also the dialog buttons (man, wman, gongkai, baomi,
		// info_gl_*), which land here because each dialog is built with this activity passed in.
		switch (v.getId()) {
		case R.id.back:
			// Reports RESULT_OK to the screen that started this one, whether or not anything
			// changed.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.name:
			Intent intent1 = new Intent(this, ChangeMyInfoActivity.class);
			intent1.putExtra("name", "昵称: ");
			intent1.putExtra("content", name.getText().toString());
			// The editor gets a label, the current text and a type code; it saves on its own, and
			// onActivityResult picks that up through CHANGEINFO.
			intent1.putExtra("type", "1");
			startActivityForResult(intent1, CHANGEINFO);
			break;
		case R.id.phone:
			Intent intent6 = new Intent(this, ChangeMyPhoneActivity.class);
			intent6.putExtra("content", phone.getText().toString());
			intent6.putExtra("type", "7");
			startActivityForResult(intent6, CHANGEINFO);
			break;
		case R.id.workaddr:
			Intent intent8 = new Intent(this, LocalActivity.class);
			// Both address rows open LocalActivity; only the request code tells onActivityResult
			// whether to fill the home or the work fields.
			startActivityForResult(intent8, MYWORKLOCAL);
			break;
		case R.id.city:
			Intent intent7 = new Intent(this, LocalActivity.class);
			startActivityForResult(intent7, MYLOCAL);
			break;
		case R.id.sex:
			sexDialog = DialogSex.showDialog(this, this);
			sexDialog.show();
			break;
		case R.id.headimg:
			changHeadDialog = HeadImgDialog.showDialog(this, this);
			changHeadDialog.show();
			break;
		case R.id.qianming:
			Intent intent3 = new Intent(this, ChangeMyQianmingActivity.class);
			intent3.putExtra("content", qianming.getText().toString());
			startActivityForResult(intent3, CHANGEINFO);
			break;
		case R.id.phoneys:
			baomiDialog = DialogBaomi.showDialog(this, this);
			baomiDialog.show();
			break;
		case R.id.changepass:
			Intent intent5 = new Intent(this, ChangePassActivity.class);
			startActivity(intent5);
			break;
		case R.id.logout:
			logout();
			break;

		case R.id.man:
			if (user.getSex().equals("男")) {
				// Picking the current value only shows a toast and leaves the dialog open.
				Toast.makeText(this, "信息和旧信息一样", Toast.LENGTH_SHORT).show();
			} else {
				// Sex goes to the server as "1"; sexString is the label the view and user take if
				// the reply succeeds.
				change("2", "1");
				sexString = "男";
				sexDialog.dismiss();
			}
			break;
		case R.id.gongkai:
			if (user.getPhoneys().equals("0")) {
				Toast.makeText(this, "信息和旧信息一样", Toast.LENGTH_SHORT).show();
			} else {
				// Only a choice that differs from the stored value sends a request; the picked
				// value waits in phoneString for getCallback.
				changePhoneys("0");
				phoneString="0";
				baomiDialog.dismiss();
			}
			break;
		case R.id.baomi:
			if (user.getPhoneys().equals("1")) {
				Toast.makeText(this, "信息和旧信息一样", Toast.LENGTH_SHORT).show();
			} else {
				changePhoneys("1");
				phoneString="1";
				baomiDialog.dismiss();
			}
			break;
		case R.id.wman:
			if (user.getSex().equals("女")) {
				Toast.makeText(this, "信息和旧信息一样", Toast.LENGTH_SHORT).show();
			} else {
				change("2", "2");
				sexString = "女";
				sexDialog.dismiss();
			}
			break;
		case R.id.info_gl_choose_img:
			changHeadDialog.dismiss();
			// An exception while launching the gallery picker is swallowed, so the tap then does
			// nothing.
			try {
				Intent in = new Intent();
				in.setAction(Intent.ACTION_PICK);
				in.setType("image/*");
				startActivityForResult(in, FLAG_CHOOSE_IMG);
			} catch (Exception e) {
			}
			break;

		case R.id.info_gl_choose_phone:
			changHeadDialog.dismiss();
			// 判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();
			// Without mounted external storage the camera is not opened and no message is shown.
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				try {
					localTempImageFileName = "";
					// The name is the current time in milliseconds plus .jpg, so each capture gets
					// a new file name.
					localTempImageFileName = String
							.valueOf((new Date()).getTime()) + ".jpg";
					File filePath = FILE_PIC_SCREENSHOT;
					if (!filePath.exists()) {
						filePath.mkdirs();
					}

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					// The camera writes straight to this file, so case FLAG_CHOOSE_PHONE reads the
					// file and not the returned intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {
				}
			}
			break;

		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		JSONObject jsonObject;
		if (result != null && !"".equals(result)) {
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					switch (resultCode) {
					case CHANGLIVEADDR:
						// Adopts the edited user sent from changeLiveAddr, so the screen's user
						// now carries the new address.
						user = changedUser;
						UserService.updateUserEntity(user);
						city.setText(user.getCityName() + user.getGarden());
						break;
					case CHANGESEX:
						Toast.makeText(this,
								jsonObject.getString("data"),Toast.LENGTH_SHORT)
								.show();
						// The view takes the label picked in onClick; the server's data text is
						// only toasted.
						sex.setText(sexString);
						user.setSex(sexString);
						UserService.updateUserEntity(user);
						break;
					case CHANGPHONEYS:
						Toast.makeText(this,
								jsonObject.getString("data"),Toast.LENGTH_SHORT)
								.show();
						// phoneString decides the label: "0" is public, and "1" or any other value
						// becomes private.
						if(phoneString.equals("0")){
							phoneys.setText("公开");
							user.setPhoneys("0");
						}else{
							phoneys.setText("隐私");
							user.setPhoneys("1");
						}
						UserService.updateUserEntity(user);
						break;

					case CHANGWORKADDR:
						user = changedUser;
						UserService.updateUserEntity(user);
						workaddr.setText(user.getWCity() + user.getWGarden());
						break;

					default:
						break;
					}
				} else {
					Toast.makeText(this,
							jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Child editors store the user themselves, so this only reloads it and refills the
			// views.
			case CHANGEINFO:
				user = CarpoolApplication.getInstance().getLoginUser();
				getData();
				break;

			case FLAG_CHOOSE_IMG:
				if (data != null) {
					Uri uri = data.getData();
					// A URI with an authority is a content URI, so the file path is looked up in
					// the media DATA column; a URI with none gives its path directly.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片（无结果、无行或无DATA列）；光标移动至开头
						if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
							if (cursor != null) cursor.close();
							System.out.println("图片加载失败");
							Toast.makeText(this,
									R.string.info_picture_find_fail,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// 获取图片路径
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						Intent it = new Intent(this,
								CropImageActivity.class);
						it.putExtra("path", path);
						// Cropping returns to FLAG_MODIFY_FINISH with the path of the cropped
						// file.
						startActivityForResult(it, FLAG_MODIFY_FINISH);

					} else {
						Intent it = new Intent(this,
								CropImageActivity.class);
						it.putExtra("path", uri.getPath());
						startActivityForResult(it, FLAG_MODIFY_FINISH);
					}
				}

				break;

			case FLAG_CHOOSE_PHONE:
				// Rebuilds the path handed to the camera from the saved file name; the returned
				// intent is not read.
				File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
				Intent it = new Intent(this, CropImageActivity.class);
				it.putExtra("path", f.getAbsolutePath());
				startActivityForResult(it, FLAG_MODIFY_FINISH);
				break;
			case FLAG_MODIFY_FINISH:
				// Shows the cropped image at once, then uploads it; the handler hides the waiting
				// view when the upload reply arrives.
				if (data != null) {
					String path = data.getStringExtra("path");
					Bitmap b = BitmapFactory.decodeFile(path);
					headimg.setImageBitmap(ImageTools.toRoundBitmap(b));// 显示圆形头像
					showWaiting();
					YBXApi.saveHead(new File(path), handler);
				}

				break;
			case MYLOCAL:
				UserEntity live = CarpoolApplication.getInstance().getLoginUser();
				// LocalActivity returns longitude, latitude, province, city and address extras;
				// longitude goes to mapx, latitude to mapy and address to garden.
				live.setMapx(data.getStringExtra("longitude"));
				live.setMapy(data.getStringExtra("latitude"));
				live.setProvinceName(data.getStringExtra("province"));
				live.setCityName(data.getStringExtra("city"));
				live.setGarden(data.getStringExtra("address"));
				changeLiveAddr(live);
				break;

			case MYWORKLOCAL:
				UserEntity work = CarpoolApplication.getInstance().getLoginUser();
				work.setWMapx(data.getStringExtra("longitude"));
				work.setWMapy(data.getStringExtra("latitude"));
				work.setWProvince(data.getStringExtra("province"));
				work.setWCity(data.getStringExtra("city"));
				work.setWGarden(data.getStringExtra("address"));
				changeWorkAddr(work);
				break;
			default:
				break;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved before the early return, so the camera file name survives even when the main
		// screen is gone.
		outState.putString("localTempImageFileName", localTempImageFileName);
		// Rebuilt after the process was killed, the main screen is not there yet.
		if (ChartMainActivity.instance == null) {
			return;
		}
		// Only one flag is written, and a conflict takes precedence over a removed account.
		if (ChartMainActivity.instance.isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (ChartMainActivity.instance.getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
}
