package com.baidu.navisdk.util.common;

/** Stand-in for the Baidu navigation SDK's StringUtils. */
public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
