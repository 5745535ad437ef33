package com.baidu.mapapi.map;

import android.graphics.Canvas;

/** Stand-in for the Baidu map SDK's Overlay: something the map draws, lower zIndex first. */
public abstract class Overlay {
	final int zIndex;

	Overlay(int zIndex) {
		this.zIndex = zIndex;
	}

	public int getZIndex() {
		return zIndex;
	}

	abstract void draw(Canvas canvas, BaiduMap map);
}
