/*
 * Main screen with three tabs, home map, friends and me. Their fragments share one container and
 * are switched by show and hide rather than replace, so each keeps its state. Fragments are tagged
 * "tab" plus index, so after re-creation the ones FragmentManager restored are reused and the
 * saved "tab" index is shown again. Friends and me need a logged-in app user; otherwise the login
 * screen opens and the tab stays as it was. Chat messages are listened for from onCreate until
 * onDestroy, and the static instance points at the last created activity.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.telvilin.xidada.common.BaseActivity;

/**
 * 主页面：首页(地图)、好友、我的 三个tab，共用一个容器
 */
public class ChartMainActivity extends BaseActivity implements View.OnClickListener, EMChatManager.MessageListener {
	public static ChartMainActivity instance;
	public boolean isConflict = false;
	public static final int HOME = 0, FRIENDS = 1, ME = 2;
	private Fragment[] fragments = new Fragment[3];
	private Button[] tabs = new Button[3];
	private int current = HOME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_chart_main);
		tabs[HOME] = (Button) findViewById(R.id.tab_home);
		tabs[FRIENDS] = (Button) findViewById(R.id.tab_friends);
		tabs[ME] = (Button) findViewById(R.id.tab_me);
		// 重建时取回FragmentManager恢复的fragment，其余首次显示时再创建
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < 3; i++) {
			tabs[i].setOnClickListener(this);
			// Null when nothing was restored under this tag; the missing ones are created just
			// below.
			fragments[i] = fm.findFragmentByTag("tab" + i);
		}
		if (fragments[HOME] == null)
			fragments[HOME] = new MapListActivity();
		if (fragments[FRIENDS] == null)
			fragments[FRIENDS] = new MyFriendsActivity();
		if (fragments[ME] == null)
			fragments[ME] = new MyCenterActivity();
		// A fresh start opens HOME; after re-creation the saved tab is reopened, and showTab's
		// login check still applies to it.
		showTab(savedInstanceState == null ? HOME : savedInstanceState.getInt("tab", HOME));
		EMChatManager.getInstance().addMessageListener(this);
	}

	/**
	 * 显示第index个tab：首次显示时添加fragment，其余的隐藏；好友和我的需要先登录
	 */
	public void showTab(int index) {
		if (index != HOME && CarpoolApplication.getInstance().getLoginUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < 3; i++) {
			if (i == index) {
				// Each fragment is added only once, on its first display, because adding an
				// already added fragment again makes the transaction fail.
				if (!fragments[i].isAdded())
					ft.add(R.id.fragment_container, fragments[i], "tab" + i);
				ft.show(fragments[i]);
			} else if (fragments[i].isAdded()) {
				ft.hide(fragments[i]);
			}
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_color_blue : R.color.txt_black));
		}
		ft.commit();
		// current changes only after a switch has been committed, so onSaveInstanceState stores
		// the tab actually on screen.
		current = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			showTab(HOME);
			break;
		case R.id.tab_friends:
			showTab(FRIENDS);
			break;
		case R.id.tab_me:
			showTab(ME);
			break;
		}
	}

	// 聊天按钮或新消息通知再次打开本页时显示好友
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent, not the one the activity
		// was first started with.
		setIntent(intent);
		showTab(FRIENDS);
	}

	// 收到聊天消息：查询发送者信息后在getCallback中通知
	@Override
	public void onMessage(EMMessage message) {
		setMessage(message);
		getMessageInfo(message.getFrom());
	}

	public boolean getCurrentAccountRemoved() {
		// 账号不会在别处被删除
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", current);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}
}
