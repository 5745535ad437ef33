/*
 * Builds a dialog for sending a contact request through the Easemob contact manager, with an
 * editable greeting prefilled as "我是<nickname>...". Pressing ok shows a progress dialog and sends
 * the request on a background thread. The result comes back on the UI thread as a toast, and on
 * success the optional txt label changes to "已添加". Cancel only closes the dialog.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.telvilin.xidada.R;

/**
 * 
 * 类说明 ：发送加好友请求的对话框
 */
public class DialogYaoQing {

	public static Dialog showDialog(final Activity ctx, String nickname, final String username, final TextView txt) {

		// The progress dialog is created once up front, so the success and failure callbacks both
		// close the same instance.
		final ProgressDialog progressDialog = new ProgressDialog(ctx);
		// 加载布局管理器
		LayoutInflater inflater = ctx.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_yaoqing, null);
		final Dialog dialog = new Dialog(ctx, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// 设置相关位置属性
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置宽高属性
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		final EditText content = (EditText) view.findViewById(R.id.dialog_message);
		content.setText("我是" + nickname + "...");

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String stri = ctx.getResources().getString(R.string.Is_sending_a_request);
				progressDialog.setMessage(stri);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				// addContact blocks on the network, so it runs off the UI thread; every view and
				// toast update goes through runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 这里发送加好友请求

							EMContactManager.getInstance().addContact(username,  content.getText().toString());
							dialog.dismiss();
							ctx.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s1 = ctx.getResources().getString(R.string.send_successful);
									// txt is optional; when it is null only the toast appears.
									if (txt != null) {
										txt.setText("已添加");
									}
									Toast.makeText(ctx, s1, Toast.LENGTH_LONG).show();
								}
							});
						} catch (Exception e) {
							ctx.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(ctx, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
		});
		return dialog;
	}
}
