/*
 * Converts dp to pixels by screen density. Adding 0.5 before truncating rounds the result: 3 dp at
 * density 1.5 is 4.5, giving 5.
 */
package com.telvilin.xidada.utils;

import android.content.Context;

public class Dp_Px {
	/** dp转像素，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
