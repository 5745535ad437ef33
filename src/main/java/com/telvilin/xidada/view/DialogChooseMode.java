/*
 * Builds the departure-mode bottom dialog with the caller's listener on both option views, and
 * returns it unshown.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View.OnClickListener;

import com.telvilin.xidada.R;

/**
 * 选择出车模式：zq（周期）、yc（一次性），由调用界面处理并关闭
 */
public class DialogChooseMode {

	public static Dialog showDialog(Activity ctx, OnClickListener listener) {
		return BottomDialog.create(ctx, R.layout.dialog_choose_mode, listener, R.id.zq, R.id.yc);
	}
}
