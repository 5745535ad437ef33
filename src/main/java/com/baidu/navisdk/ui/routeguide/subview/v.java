/*
 * Forwards a click to the held u_2 instance, calling f before e; no other state is kept.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/**
 * 选点界面的返回按钮：退出选点，然后隐藏选点界面
 */
class v implements View.OnClickListener {
	private final u_2 view;

	v(u_2 view) {
		this.view = view;
	}

	@Override
	public void onClick(View arg0) {
		view.f();
		view.e();
	}
}
