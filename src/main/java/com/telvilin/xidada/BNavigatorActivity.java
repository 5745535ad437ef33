/*
 * Hosts a NaviScreen built from the intent extras and forwards the activity lifecycle and the back
 * key to it.
 */
package com.telvilin.xidada;

import android.os.Bundle;

import com.baidu.navisdk.ui.routeguide.subview.NaviScreen;
import com.telvilin.xidada.common.BaseActivity;

/**
 * 导航页面：显示导航路线的起点、途经点和终点，可以在地图上选择途经点或终点
 */
public class BNavigatorActivity extends BaseActivity {

	private NaviScreen navigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 路线点来自BaiduNaviManager.launchNavigator交给onJumpToNavigator的Bundle
		navigator = new NaviScreen(this, getIntent().getExtras());
		setContentView(navigator.getView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		navigator.onResume();
	}

	@Override
	protected void onPause() {
		// NaviScreen is paused and destroyed before the activity's own super calls and resumed
		// after super.onResume, so it runs only while the activity is active.
		navigator.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		navigator.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 选点界面打开时，返回键只关闭选点界面
		if (!navigator.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
