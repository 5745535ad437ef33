/*
 * Serves a fixed string array to a WheelView. It gives the count, the item at an index (null
 * outside the range) and the longest item's length, which WheelView uses for its width.
 */
package com.telvilin.xidada.view;

/**
 * WheelView 的字符串数组适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String s : items) {
			max = Math.max(max, s.length());
		}
		return max;
	}
}
