/*
 * Forwards a click to the held u_2 instance by calling g; the clicked view itself is ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/**
 * 选点界面的确认按钮：把选中的点设为途经点或终点
 */
class w implements View.OnClickListener {
	private final u_2 view;

	w(u_2 view) {
		this.view = view;
	}

	@Override
	public void onClick(View arg0) {
		view.g();
	}
}
