/*
 * Builds the bottom dialog that the choice dialogs share. It inflates a layout, makes the window
 * full width and places it low on the screen, wires the caller's listener to the given view ids
 * and makes the cancel view dismiss it. The caller shows the dialog and must dismiss it from its
 * own listener.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.telvilin.xidada.R;

/**
 * 底部弹出的选择框（同 HeadImgDialog 的样式）：给定的按钮交给调用界面处理，由它关闭对话框；
 * cancel 按钮在这里关闭对话框。返回的对话框尚未显示。
 */
class BottomDialog {

	static Dialog create(Activity ctx, int layout, OnClickListener listener, int... ids) {
		View view = ctx.getLayoutInflater().inflate(layout, null);
		final Dialog dialog = new Dialog(ctx, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// x 0 and y equal to the display height ask for the lowest position the window can take,
		// with the animation style set above.
		wl.y = ctx.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// The attributes were changed in place; this call is what hands them back to the window.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		// Every id passed in must exist in the layout, and so must R.id.cancel below. Otherwise
		// findViewById gives null and setting the listener throws.
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
