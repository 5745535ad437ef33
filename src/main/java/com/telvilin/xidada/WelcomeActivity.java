/*
 * Shows the splash screen, then chooses the next screen from a background thread. onCreate starts
 * the analytics and share SDKs, registers a receiver for two SDK broadcast actions, and reads a
 * launch count. On the first onStart a thread waits about five seconds, loading groups and
 * conversations first when isLogined() is true, and then opens ChartMainActivity or, on a first
 * launch, LeaderActivity after storing default location values. The thread then saves the
 * incremented count, and onDestroy unregisters the receiver.
 */
package com.telvilin.xidada;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.umeng.analytics.MobclickAgent;
import com.telvilin.xidada.common.BaseActivity;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Minimum splash time in milliseconds. For example, if loading groups and conversations takes
	 * 1200 ms the thread sleeps the remaining 3800 ms, and if loading takes more than 5000 ms it
	 * doesn't sleep at all.
	 */
	private static final int sleepTime = 5000;
	private SDKReceiver mReceiver;
	private int mcount ;
	private SharedPreferences preferences;
	private boolean started;// onStart runs again when the user comes back; the wait thread starts once
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this);
		ShareSDK.initSDK(this);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		// The file name carries the version name, so each version keeps its own launch count,
		// starting at 0.
		preferences = getSharedPreferences("xdd"+CarpoolApplication.getInstance().getVersionName(), Context.MODE_PRIVATE);
		mcount = preferences.getInt("count", 0);
	}
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  unregisterReceiver(mReceiver);
	 }
	
	@Override
	protected void onStart() {
		if (!started)
		new Thread(new Runnable() {
			public void run() {
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					// ** 免登陆情况 加载所有本地群和回话
					// **manually load all local groups and
					// conversations in case we are auto login
					long start = System.currentTimeMillis();
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					long costTime = System.currentTimeMillis() - start;
					// 等待sleeptime时长
					if (sleepTime - costTime > 0) {
						try {
							Thread.sleep(sleepTime - costTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 进入主页面
					Intent intent = new Intent(WelcomeActivity.this,
							ChartMainActivity.class);
					startActivity(intent);

					finish();
				} else {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
					// A count of 0 means the first launch for this version: default location
					// values are stored and LeaderActivity opens. Later launches go straight to
					// ChartMainActivity.
					if (mcount == 0) {
						CarpoolApplication.getInstance().setParem("locCity",
								"苏州市");
						CarpoolApplication.getInstance().setParem("address",
								"苏州市吴中区星明街");
						CarpoolApplication.getInstance().setParem("Latitude",
								"31.313625");
						CarpoolApplication.getInstance().setParem("Longitude",
								"120.662347");
						Intent intent = new Intent(WelcomeActivity.this,
								LeaderActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(WelcomeActivity.this,
								ChartMainActivity.class);
						startActivity(intent);
						finish();
					}
				}
				// Runs on every path after the next screen is started, so the count rises once per
				// launch of the thread.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("count", ++mcount);
				editor.commit();
			}
			}).start();
		started = true;
		super.onStart();
	}

	/**
	 * Only reacts to the two actions registered in onCreate; the toast uses the activity as its
	 * context.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// permission check errors are ignored; only network errors are reported
			if (!s.equals("permission check error") && s.equals("network error")) {
				Toast.makeText(WelcomeActivity.this, "客官，网络没连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
