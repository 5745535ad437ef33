/*
 * Callback a WheelView calls with the old and new values whenever its selection changes.
 */
package com.telvilin.xidada.view;

/**
 * WheelView 选中项改变的监听接口
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
