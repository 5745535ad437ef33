/*
 * Draws five rows of adapter text centred on currentItem and changes currentItem from touch moves.
 * setCurrentItem is the one path that clamps the index and notifies the changed listeners, both
 * for calls from code and for drags. Scroll listeners hear only when a drag starts and when it
 * finishes. Rows past the adapter's ends are skipped when getItem returns null for them.
 */
package com.telvilin.xidada.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示选中项及其上下各两项，选中项居中高亮。
 * A vertical drag moves the selection by whole items: the drag distance divided by the item
 * height, dragging up going to later items, clamped to the adapter's range.
 */
public class WheelView extends View {

	/**
	 * Odd, so the selected row has as many neighbours above as below: 5/2 gives two on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * 40 dp per row. It fixes both the measured height and how far a drag must move for one item.
	 */
	private int itemHeight;
	private float downY;
	/**
	 * The item at the start of the drag. Each move is applied to it rather than to currentItem, so
	 * rounding never builds up over many moves.
	 */
	private int downItem;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at item 0 without notifying the changed listeners.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item (clamped to the adapter's range) and tells the changed listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// For example, with 24 items, index 30 becomes 23 and -1 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// An unchanged index causes no listener call and no redraw, so repeated moves within one
		// row stay quiet.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for the longest item plus two characters, measured with the width of "0". For
		// example, "23" gives four digit widths plus padding.
		int chars = adapter == null ? 2 : adapter.getMaximumLength() + 2;
		int width = (int) (paint.measureText("0") * chars) + getPaddingLeft() + getPaddingRight();
		// Five rows, for example 200 px at density 1, plus vertical padding. resolveSize lets an
		// exact size from the parent win.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// 选中项的底色
		paint.setColor(0xffeeeeee);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// Half of descent plus ascent moves the baseline so each text is centred on its row's
		// middle.
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		// i runs from -2 to 2. At currentItem 0, the array adapter returns null for -1 and -2, so
		// the two upper rows stay blank.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? 0xff222222 : 0xffaaaaaa);
				paint.setFakeBoldText(i == 0);
				canvas.drawText(text, x, centerY + i * itemHeight + textOffset, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps scrolling parents from taking over the gesture once a drag begins on the
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = event.getY();
			downItem = currentItem;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A 90 px drag down with 40 px rows gives (int) 2.25 = 2, so the selection moves two
			// items back. The cast truncates toward zero in both directions.
			setCurrentItem(downItem - (int) ((event.getY() - downY) / itemHeight));
			break;
		case MotionEvent.ACTION_UP:
			// The final position is applied before the finished listeners run, so they read the
			// settled item.
			setCurrentItem(downItem - (int) ((event.getY() - downY) / itemHeight));
			// fall through
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		// Returning true for every action keeps the whole gesture coming to this view.
		return true;
	}
}
