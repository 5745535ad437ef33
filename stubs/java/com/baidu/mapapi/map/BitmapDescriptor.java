package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: a drawable resource, loaded when the map first draws it. */
public final class BitmapDescriptor {
	private final int resId;
	private Drawable drawable;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The icon's drawable, null when it cannot be loaded or was recycled (the map then draws a dot). */
	Drawable drawable(Context context) {
		if (drawable == null && !recycled) {
			try {
				drawable = context.getResources().getDrawable(resId);
			} catch (Resources.NotFoundException e) {
				recycled = true;
			}
		}
		return drawable;
	}

	public void recycle() {
		drawable = null;
		recycled = true;
	}
}
