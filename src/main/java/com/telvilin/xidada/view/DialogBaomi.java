/*
 * Builds the phone-visibility bottom dialog with the caller's listener on both option views, and
 * returns it unshown.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View.OnClickListener;

import com.telvilin.xidada.R;

/**
 * 手机号是否公开：gongkai（公开）、baomi（保密），由调用界面处理并关闭
 */
public class DialogBaomi {

	public static Dialog showDialog(Activity ctx, OnClickListener listener) {
		return BottomDialog.create(ctx, R.layout.dialog_baomi, listener, R.id.gongkai, R.id.baomi);
	}
}
