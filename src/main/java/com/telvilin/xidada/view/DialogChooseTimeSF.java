/*
 * Builds the departure-time dialog from two wheels fed by static hour and five-minute labels, and
 * presets them from the mode. The wheels are stored in static fields so the caller's ok handler
 * can read their selected items. Each call replaces those fields, so they always refer to the most
 * recently built dialog.
 */
package com.telvilin.xidada.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View.OnClickListener;

import com.telvilin.xidada.R;
import com.telvilin.xidada.utils.DateTool;

import java.util.Arrays;

/**
 * 选择出发时间：时、分两个滚轮。ok 交给调用界面（它读 time1、time2 的选中项并关闭），cancel 关闭。
 * mode 是发布界面的出车模式：1 周期（先选 08:30），2 一次性（先选下一个半点）。
 */
public class DialogChooseTimeSF {

	public static WheelView time1, time2;
	public static String[] names1 = new String[24];
	/**
	 * Minutes go in steps of five, from 00 to 55, so a preset minute off that grid is not found.
	 */
	public static String[] names2 = new String[12];
	static {
		for (int i = 0; i < 24; i++) {
			names1[i] = String.format("%02d", i);
		}
		for (int i = 0; i < 12; i++) {
			names2[i] = String.format("%02d", i * 5);
		}
	}

	public static Dialog showDialog(Activity ctx, OnClickListener listener, int mode) {
		Dialog dialog = BottomDialog.create(ctx, R.layout.dialog_choose_time_sf, listener, R.id.ok);
		time1 = (WheelView) dialog.findViewById(R.id.time1);
		time2 = (WheelView) dialog.findViewById(R.id.time2);
		time1.setAdapter(new ArrayWheelAdapter(names1));
		time2.setAdapter(new ArrayWheelAdapter(names2));
		// A preset that does not split into exactly two parts leaves both wheels on item 0, which
		// setAdapter selected.
		String[] hm = (mode == 1 ? "08:30" : DateTool.nextHaftHour()).split(":");
		if (hm.length == 2) {
			// indexOf gives -1 for a label that is not in the list, for example minute 07. The max
			// with 0 then selects the first item.
			time1.setCurrentItem(Math.max(0, Arrays.asList(names1).indexOf(hm[0].trim())));
			time2.setCurrentItem(Math.max(0, Arrays.asList(names2).indexOf(hm[1].trim())));
		}
		return dialog;
	}
}
