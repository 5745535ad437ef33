/*
 * Serves as the base for activities that announce new chat messages. onCreate registers the
 * activity in Constant's list and caches the screen size, and onDestroy removes it again. A caller
 * stores a message with setMessage and then calls getMessageInfo; the JSON reply arrives in
 * getCallback. On success, getCallback parses the sender and passes the stored message to
 * notifyNewMessage, so setMessage must come first. showWaiting and hideWaiting share a stack of
 * progress dialogs.
 */
package com.telvilin.xidada.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.util.EasyUtils;
import com.umeng.analytics.MobclickAgent;
import com.telvilin.xidada.ChartMainActivity;
import com.telvilin.xidada.R;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity: registers itself for Constant.exit() until destroyed, caches the screen size and
 * receives the sender lookup result in getCallback.
 */
public class EasemobBaseActivity extends FragmentActivity implements InterfaceJSONGet {
	protected NotificationManager notificationManager;
	/**
	 * Serves both as the PendingIntent request code and as the notification id, so the cancel call
	 * removes the same notification that was just posted.
	 */
	private static final int notifiId = 11;
	private EMMessage message;
	ProgressDialog progressDialog;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Each showWaiting pushes a dialog and each hideWaiting pops and closes the most recent one,
	 * so nested waits close in reverse order.
	 */
	Stack<ProgressDialog> stackProgressDialogs = new Stack<ProgressDialog>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that Constant.exit() can finish this activity; onDestroy undoes this.
		Constant.addActivity(this);
		getScreen();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constant.removeActivity(this);
	}

	/**
	 * 按用户名请求消息发送者的信息，结果在getCallback中处理
	 */
	protected void getMessageInfo(String userName) {
		// The anonymous subclass overrides onPreExecute with an empty body, so nothing runs before
		// the request starts; this activity is passed as the callback that receives the reply.
		JSONGet jsonGet = new JSONGet(EasemobBaseActivity.this, this) {
			@Override
			public void onPreExecute() {

			}
		};
		// The user name is appended to the query as given, with no encoding applied here.
		String url = ServerIP.MESSAGELIST + "?usernames=" + userName;
		jsonGet.execute(url);
	}

	public void setMessage(EMMessage message) {
		this.message = message;
	}

	/**
	 * if the app is running in the foreground, shows a notification ticker
	 * for the new message and cancels the notification right away
	 * 
	 * @param message
	 * @param userEntity
	 */
	protected void notifyNewMessage(EMMessage message, UserEntity userEntity) {

		// When the app is not in the foreground the method returns at once and shows nothing.
		if (!EasyUtils.isAppRunningForeground(this)) {
			return;
		}
		// notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);

		String ticker = CommonUtils.getMessageDigest(message, this);
		String st = getResources().getString(R.string.expression);
		if (message.getType() == EMMessage.Type.TXT)
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		mBuilder.setTicker(userEntity.getNickName() + ": " + ticker);

		Intent i = new Intent(this, ChartMainActivity.class);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_ONE_SHOT makes the pending intent usable only once.
		PendingIntent pi = PendingIntent.getActivity(this, notifiId, i, PendingIntent.FLAG_ONE_SHOT);

		mBuilder.setContentIntent(pi);

		notificationManager.notify(notifiId, mBuilder.build());

		// Cancelling right after notify leaves only the ticker text; no entry stays in the
		// notification list.
		notificationManager.cancel(notifiId);

	}

	// 返回
	public void back(View view) {
		finish();

	}

	/**
	 * 获取屏幕像素
	 */
	public void getScreen() {
		// Read from the application context when onCreate calls this, so the cached values stay
		// the same until getScreen is called again.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	protected void showWaiting() {
		ProgressDialog dialog = ProgressDialog.show(this, "", "");
		dialog.setContentView(R.layout.progress_layout);
		stackProgressDialogs.push(dialog);
	}

	protected void hideWaiting() {
		// An empty stack makes extra hideWaiting calls harmless.
		if (stackProgressDialogs.size() == 0)
			return;
		// Any exception from dismiss or cancel is swallowed, so a dialog that is already gone does
		// not crash the caller.
		try {
			progressDialog = stackProgressDialogs.pop();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void getCallback(int resultCode, String result) {
		// A null or empty reply is treated as a network failure and shows the slow-network toast.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// Only the string "1" counts as success; any other value shows the server's
				// error_msg.
				if (object.getString("success").equals("1")) {
					JSONArray array = object.getJSONArray("data");
					// Only the first entry of data is used; an empty array throws JSONException,
					// which leads to the generic error toast.
					JSONObject entity = array.getJSONObject(0);
					UserEntity user = new UserEntity();
					user.setUserId(entity.getString("userid"));
					user.setHxusername(entity.getString("imusername"));
					user.setNickName(entity.getString("nickname"));
					user.setUserPic(entity.getString("avatar"));
					user.setSex(entity.getString("sex"));
					// Uses the message saved by setMessage, not anything from the reply.
					notifyNewMessage(message, user);
				} else {
					Toast.makeText(this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}
}
