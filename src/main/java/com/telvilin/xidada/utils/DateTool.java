/*
 * Reads today's date and a suggested start time from the device clock in its default time zone.
 */
package com.telvilin.xidada.utils;

import java.util.Calendar;

public class DateTool {

	public static int getTodayYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1-12 */
	public static int getTodayMonth() {
		// Calendar months count from 0, so one is added.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** 年-月-日，不补零，如 2015-6-8 */
	public static String getToday() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/** 下一个整半点的HH:mm：08:10 → 08:30，08:40 → 09:00 */
	public static String nextHaftHour() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = 30;
		if (c.get(Calendar.MINUTE) >= 30) {
			// At 23:45 the hour wraps to 0, giving 00:00.
			hour = (hour + 1) % 24;
			minute = 0;
		}
		return String.format("%02d:%02d", hour, minute);
	}
}
