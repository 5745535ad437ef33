package com.telvilin.xidada.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.telvilin.xidada.R;

/**
 * 地图上作为标记的居中图标视图
 * 
 */
public class MyIcon extends View {
	/**
	 * Each marker's own icon, set by MyIcon(context, type) for types 0..3. The one-argument
	 * constructor and other types leave it null. onDraw needs it set.
	 */
	public Bitmap mBitmap;
	public int w, h;

	public MyIcon(Context context) {
		super(context);
	}

	public MyIcon(Context context, int type) {
		super(context);
		switch (type) {
			case 0:// 当前定位
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_gcoding);
				break;
			case 1:// 起点
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qidian);
				break;
			case 2:// 终点
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhongdian);
				break;
			case 3:// 途径点
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tujingdian);
				break;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the bitmap, e.g. a view 100 wide and bitmap 40 wide give x=30.
		w = getWidth() / 2 - mBitmap.getWidth() / 2;
		h = getHeight() / 2 - mBitmap.getHeight() / 2;
		canvas.drawBitmap(mBitmap, w, h, null);
	}
}
