package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Baidu navigation SDK's JarUtils: the SDK's resources are the app's own here (com.baidu.navisdk.R is generated with the app's). */
public class JarUtils {
	private static Context context;

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		context = activity.getApplicationContext();
		return LayoutInflater.from(activity).inflate(layoutId, root);
	}

	/** the resources of the app whose activity last inflated an SDK layout */
	public static Resources getResources() {
		return context.getResources();
	}
}
