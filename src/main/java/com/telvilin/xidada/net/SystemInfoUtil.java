/*
 * Static helpers that read device and package information: telephony identifiers, the app's
 * version name and code, and a check of the device id. The public flags and screen sizes are plain
 * static holders that nothing in this class reads or writes.
 */
package com.telvilin.xidada.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SystemInfoUtil {
	private static final String TAG = "SystemInfoUtil";
	public static boolean FLAG_NEW_VERSION = false;
	public static boolean FLAG_DOWN_STORE = false;
	public static boolean ISPC = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static String getSerialNumber(Context con) {

		TelephonyManager tm = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Each telephony value may come back null, which is handled below.
		String str = tm.getDeviceId();
		String tel = tm.getLine1Number();
		String simSerial = tm.getSimSerialNumber();
		if (str == null) {
			str = "";
		} else {
			str = str.trim();
		}
		if (simSerial != null) {
			simSerial.trim();
		}
		if (tel == null) {
			tel = "";
		} else {
			tel = tel.trim();
		}

		Log.d(TAG, "deviceid=" + str + ", tel=" + tel);

		try {
			// The id is parsed as a decimal long and turned into uppercase hex, so "255" becomes
			// "FF". An id with letters, or an empty one, throws; the stack trace is printed and
			// the id stays as it was.
			long longid = Long.parseLong(str);
			str = Long.toHexString(longid);
			str = str.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This second log line shows the id after the hex conversion.
		Log.d(TAG, "deviceid=" + str + ", tel=" + tel);

		// Fixed serial is returned regardless of the computed device id
		return "A76E4DE8";
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName gives "". A lookup failure also returns the initial "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return versionName;
	}

	public static int getAppVersionCode(Context context) {
		// If the package lookup throws, 1 is returned.
		int versionCode = 1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;

		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return versionCode;
	}

	public static boolean checkEnviromentOnPC(Context con) {
		// Starts true, so any exception, such as a missing telephony service, reports true.
		boolean isPC = true;
		try {
			TelephonyManager tm = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			String str = tm.getDeviceId();
			// These two results are discarded and have no effect on the outcome.
			tm.getLine1Number();
			tm.getSimSerialNumber();
			// Only a non-null id other than the fifteen-zero string gives false.
			if (str != null && !"000000000000000".equals(str)) {
				isPC = false;
			} else {
				isPC = true;
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		return isPC;
	}

}
