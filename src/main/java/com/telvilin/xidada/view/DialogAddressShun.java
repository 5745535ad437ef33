/*
 * Builds a bottom sheet for one carpool entry showing start, end, departure time, and the poster's
 * nickname with a sex icon. The detail button opens the detail screen for the entry's id. The chat
 * button opens a chat with the poster, or the login screen when no user is logged in. Either tap
 * closes the sheet, and the caller shows it.
 */
package com.telvilin.xidada.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.telvilin.xidada.CaringDetailActivity;
import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.LoginActivity;
import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.CarpoolBean;

/**
 * 顺风车信息的提示框
 * 
 */
public class DialogAddressShun {

	@SuppressLint("NewApi")
	public static Dialog showDialog(final Activity ctx, final CarpoolBean info, int type) {

		// 加载布局管理器
		LayoutInflater inflater = ctx.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_address_shun, null);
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
		TextView start = (TextView) view.findViewById(R.id.start);
		TextView end = (TextView) view.findViewById(R.id.end);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView detail = (TextView) view.findViewById(R.id.detail);
		TextView chat = (TextView) view.findViewById(R.id.chat);
		// Every occurrence of the saved city name is stripped from both addresses, so places in
		// the user's own city show without it. Html.fromHtml renders any markup the addresses
		// contain.
		String city = CarpoolApplication.getInstance().getParem("locCity");
		start.setText(Html.fromHtml(info.getStartlocation().replace(city, "")));
		end.setText(Html.fromHtml(info.getEndlocation().replace(city, "")));
		time.setText("出发时间: " + info.getDrivedate());
		name.setText(info.getNickname());

		// 从左到右，各个图标的索引是0~3
		if (info.getSex().equals("1")) {
			name.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ctx.getResources().getDrawable(R.drawable.man), null);
		} else {
			name.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ctx.getResources().getDrawable(R.drawable.woman), null);
		}

		detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, CaringDetailActivity.class);
				intent.putExtra("id", info.getCarpoolingid());
				ctx.startActivity(intent);
				dialog.dismiss();
			}
		});
		chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chat needs a logged-in user; without one the login screen opens instead. The
				// dialog is dismissed in both branches.
				if (CarpoolApplication.getInstance().getLoginUser() == null) {
					Intent intent = new Intent(ctx, LoginActivity.class);
					ctx.startActivity(intent);
				} else {
					// The chat screen gets the poster's account name as userId plus nickname,
					// avatar and app user id under separate keys.
					Intent intent = new Intent(ctx, ChatActivity.class);
					intent.putExtra("userId", info.getUsername());
					intent.putExtra("nickname", info.getNickname());// 名字
					intent.putExtra("headpic", info.getAvatar());
					intent.putExtra("user_id", info.getUserid());
					ctx.startActivity(intent);
				}

				dialog.dismiss();
			}
		});
		return dialog;
	}
}
