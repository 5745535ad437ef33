/*
 * Builds the gender bottom dialog with the caller's listener on both option views, and returns it
 * without showing it.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View.OnClickListener;

import com.telvilin.xidada.R;

/**
 * 选择性别：man（男）、wman（女），由调用界面处理并关闭
 */
public class DialogSex {

	public static Dialog showDialog(Activity ctx, OnClickListener listener) {
		return BottomDialog.create(ctx, R.layout.dialog_sex, listener, R.id.man, R.id.wman);
	}
}
