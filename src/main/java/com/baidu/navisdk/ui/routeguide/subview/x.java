/*
 * Map observer that lets through only single-tap events whose argument is a MotionEvent and passes
 * those to u_2.handleSingleClick; every other event is dropped.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

/**
 * 选点界面的地图监听：单击地图时交给u_2处理
 */
class x implements BNMapObserver {
	private final u_2 view;

	x(u_2 view) {
		this.view = view;
	}

	@Override
	public void update(BNMapController controller, int event, Object arg) {
		// The instanceof test also rejects a null arg, so handleSingleClick never receives null.
		if (event == EVENT_SINGLE_TAP && arg instanceof MotionEvent) {
			view.handleSingleClick((MotionEvent) arg);
		}
	}
}
