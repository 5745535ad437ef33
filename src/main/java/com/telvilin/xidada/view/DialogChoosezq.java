/*
 * Builds a dialog of seven day-of-week check boxes preset from a comma-separated list of day
 * numbers, for example "1,3,5" ticks boxes one, three and five. Presetting happens before any
 * listener is attached, so the initial state fires no callbacks; after that every toggle goes to
 * the caller's change listener. The sure button goes to the caller's click listener. Cancel
 * restores the starting selection and closes.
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
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.telvilin.xidada.R;

/**
 * 
 * 类说明 ：选择顺风车发布的周期，[一][二][三]
 */
public class DialogChoosezq {

	public static Dialog showDialog(Activity ctx, OnClickListener listener, String zhouqi, OnCheckedChangeListener cclistener) {

		// 加载布局管理器
		LayoutInflater inflater = ctx.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_choose_zq, null);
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
		final CheckBox one = (CheckBox) view.findViewById(R.id.one);
		final CheckBox two = (CheckBox) view.findViewById(R.id.two);
		final CheckBox three = (CheckBox) view.findViewById(R.id.three);
		final CheckBox four = (CheckBox) view.findViewById(R.id.four);
		final CheckBox five = (CheckBox) view.findViewById(R.id.five);
		final CheckBox six = (CheckBox) view.findViewById(R.id.six);
		final CheckBox seven = (CheckBox) view.findViewById(R.id.seven);
		// zhouqi must be a non-empty list of integers, because an empty or non-numeric item makes
		// parseInt throw. Numbers outside 1..7 fall to default and tick nothing. The same items
		// are reused by the cancel handler.
		final String[] items = zhouqi.split(",");
		for (int j = 0; j < items.length; j++) {
			switch (Integer.parseInt(items[j])) {
				case 1:
					one.setChecked(true);
					break;
				case 2:
					two.setChecked(true);
					break;
				case 3:
					three.setChecked(true);
					break;
				case 4:
					four.setChecked(true);
					break;
				case 5:
					five.setChecked(true);
					break;
				case 6:
					six.setChecked(true);
					break;
				case 7:
					seven.setChecked(true);
					break;

				default:
					break;
			}
		}
		// The listeners are attached only after presetting, so the caller hears about user changes
		// and the cancel reset, not the initial ticks.
		one.setOnCheckedChangeListener(cclistener);
		two.setOnCheckedChangeListener(cclistener);
		three.setOnCheckedChangeListener(cclistener);
		four.setOnCheckedChangeListener(cclistener);
		five.setOnCheckedChangeListener(cclistener);
		six.setOnCheckedChangeListener(cclistener);
		seven.setOnCheckedChangeListener(cclistener);

		// The sure control is a TextView wired to the caller's listener and does not dismiss here,
		// so that listener must close the dialog.
		TextView ok = (TextView) view.findViewById(R.id.sure);
		ok.setOnClickListener(listener);
		Button button = (Button) view.findViewById(R.id.cancel);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel clears every box and re-applies the original days before closing. With
				// listeners now attached, every box that changes fires cclistener.
				one.setChecked(false);
				two.setChecked(false);
				three.setChecked(false);
				four.setChecked(false);
				five.setChecked(false);
				six.setChecked(false);
				seven.setChecked(false);
				for (int j = 0; j < items.length; j++) {
					switch (Integer.parseInt(items[j])) {
						case 1:
							one.setChecked(true);
							break;
						case 2:
							two.setChecked(true);
							break;
						case 3:
							three.setChecked(true);
							break;
						case 4:
							four.setChecked(true);
							break;
						case 5:
							five.setChecked(true);
							break;
						case 6:
							six.setChecked(true);
							break;
						case 7:
							seven.setChecked(true);
							break;

						default:
							break;
					}
				}
				dialog.dismiss();
			}
		});

		return dialog;
	}

}
