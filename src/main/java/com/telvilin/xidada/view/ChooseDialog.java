/*
 * Builds, without showing, a full-width two-button dialog whose title, message and both button
 * labels come from the arguments, and which a tap outside closes. Both buttons share the caller's
 * listener, so the caller tells them apart by view id. Neither button dismisses the dialog itself.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvilin.xidada.R;

/**
 * 对话框
 * 
 */
public class ChooseDialog {
	
	public static Dialog showDialog(Activity ctx, OnClickListener listener, String tit, String cent, String yes, String no) {
		
		// 加载布局管理器
		LayoutInflater inflater = ctx.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_choose, null);
		final Dialog dialog = new Dialog(ctx, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// 设置相关位置属性
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置宽高属性
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// Passes the edited width and height back to the dialog so the window fills the screen
		// width and wraps its content height.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView content = (TextView) view.findViewById(R.id.dialog_message);
		title.setText(tit);
		content.setText(cent);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setText(no);
		// Cancel and ok get the same listener. A handler checks v.getId() against R.id.cancel and
		// R.id.ok and must call dismiss on the returned dialog itself.
		cancel.setOnClickListener(listener);
		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setText(yes);
		ok.setOnClickListener(listener);

		return dialog;
	}
}
