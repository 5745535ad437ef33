/*
 * Callback that receives an int naming the view after a switch.
 */
package com.telvilin.xidada.view;

/**
 * 视图切换监听接口
 * 
 */
public interface OnViewChangeListener {

	public abstract void OnViewChange(int view);
}
