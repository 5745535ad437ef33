/** Stand-in for ShareSDK's entry class: no share platforms are set up here, so initialising does nothing. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {}
}
