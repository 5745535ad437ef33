/** Stand-in for the Easemob chat SDK's EasyUtils: whether the app's process is in the foreground. */
package com.easemob.util;

import android.app.ActivityManager;
import android.content.Context;

public class EasyUtils {
	public static boolean isAppRunningForeground(Context context) {
		// context is ignored, where Easemob's uses it to reach the ActivityManager.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
