/*
 * Builds a bottom sheet with two choice buttons wired to the caller's listener and a cancel button
 * that closes it. The caller tells the choices apart by view id, R.id.info_gl_choose_img or
 * R.id.info_gl_choose_phone, and must dismiss the sheet after handling one.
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

import com.telvilin.xidada.R;

/**
 * 对话框 修改头像的，选择头像框
 * 
 */
public class HeadImgDialog {

	public static Dialog showDialog(Activity ctx, OnClickListener listener) {

		// 加载布局管理器
		LayoutInflater inflater = ctx.getLayoutInflater();
		View view = inflater.inflate(R.layout.info_gl_modify_avatar_choose_dialog, null);
		final Dialog dialog = new Dialog(ctx, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// 设置相关位置属性
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// An x of 0 and a y offset equal to the display height push the sheet toward the bottom of
		// the screen, and the animation style slides it in.
		wl.x = 0;
		wl.y = ctx.getWindowManager().getDefaultDisplay().getHeight();
		// 设置宽高属性
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		Button local = (Button) view.findViewById(R.id.info_gl_choose_img);
		// Both choice buttons share the listener; neither dismisses the sheet itself.
		local.setOnClickListener(listener);
		Button photo = (Button) view.findViewById(R.id.info_gl_choose_phone);
		photo.setOnClickListener(listener);

		Button button = (Button) view.findViewById(R.id.info_gl_choose_cancel);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
