/*
 * Static helpers that check a mobile number, test for blank text and mask the middle of a plate
 * for display. Each one accepts null without throwing.
 */
package com.telvilin.xidada.utils;

import java.util.regex.Pattern;

public class StringHelper {
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/** 11位以1开头的手机号 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** null或只有空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 显示用车牌：保留前两位和后两位，中间用*代替，如 苏E12345 → 苏E***45 */
	public static String getCarNo(String carNo) {
		if (carNo == null)
			return "";
		// Four characters or fewer leave no middle to mask, so the plate comes back as given.
		if (carNo.length() <= 4)
			return carNo;
		StringBuilder sb = new StringBuilder(carNo.substring(0, 2));
		for (int i = 2; i < carNo.length() - 2; i++)
			sb.append('*');
		return sb.append(carNo.substring(carNo.length() - 2)).toString();
	}
}
