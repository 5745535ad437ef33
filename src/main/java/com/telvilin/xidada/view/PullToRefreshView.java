/*
 * Puts one list child between a pull header and a load footer and turns vertical drags into
 * refresh and load-more calls. onInterceptTouchEvent lets touches through until startPull sees a
 * drag of more than five pixels toward an end the list has reached. From then on, onTouchEvent
 * owns the gesture: it moves the header or relabels the footer, and on release it either calls the
 * listener or restores the idle state. The refreshing flags block new pulls until the caller
 * reports the end through the matching complete method.
 */
package com.telvilin.xidada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局：包住一个列表，上面加头部，下面加尾部。
 * The header sits above the list with a negative top margin equal to its height; pulling down
 * while the list is at its top lowers that margin, and a release once the pull reaches the
 * header's height calls onHeaderRefresh. At the list's end the footer shows while pulling up, and
 * a release after a pull of the footer's height calls onFooterRefresh. The complete calls put
 * both back.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * mode is the pull the current gesture is in. It is reset on every down and after every up or
	 * cancel.
	 */
	private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private TextView header, footer;
	private int headerHeight, footerHeight;
	private float downY;
	private int mode = NONE;
	/**
	 * Set when a listener is called and cleared only by the complete methods. Until the caller
	 * reports completion, no pull in either direction starts.
	 */
	private boolean headerRefreshing, footerRefreshing;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Both bars are 50 dp tall, for example 100 px at density 2.0. A pull must travel that far
		// to trigger.
		headerHeight = footerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = bar(context, "下拉刷新");
		footer = bar(context, "上拉加载更多");
		footer.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		// Index 0 puts the header before the inflated children, so the list declared in XML
		// becomes child 1, which the end checks and onFinishInflate rely on.
		addView(header, 0, lp);
	}

	private TextView bar(Context context, String text) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(0xff666666);
		return t;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list takes the room left between header and footer.
		if (getChildCount() > 1) {
			LayoutParams lp = (LayoutParams) getChildAt(1).getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		// Added after inflation so the footer always comes after the list.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// The down is seen here first, so downY is recorded for the move test. Returning true on a
		// move takes the rest of the gesture from the list.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			mode = NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return startPull(e.getY() - downY);
		}
		return false;
	}

	/** Decides from the drag direction and the list's position whether a pull starts. */
	private boolean startPull(float dy) {
		// While either refresh is pending no pull starts, so a listener is not called again before
		// its complete method.
		if (headerRefreshing || footerRefreshing) {
			return false;
		}
		// Five pixels of slack ignore small jitters. For example, dy 12 with the first row fully
		// shown and a header listener set starts PULL_DOWN.
		if (dy > 5 && headerListener != null && isListAtTop()) {
			mode = PULL_DOWN;
		} else if (dy < -5 && footerListener != null && isListAtBottom()) {
			mode = PULL_UP;
			footer.setText("上拉加载更多");
			footer.setVisibility(View.VISIBLE);
		}
		return mode != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// dy is the total travel since the down on every event, not the step since the previous
		// move.
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down. Returning true keeps the following moves coming
			// here.
			downY = e.getY();
			mode = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Until a pull starts, each move is tested again and otherwise consumed without
			// effect.
			if (mode == NONE && !startPull(dy)) {
				return true;
			}
			if (mode == PULL_DOWN) {
				// Upward travel is clamped at 0, so the header never rises past its hidden
				// position. For example, dy 30 with height 100 gives a margin of -70.
				setHeaderTopMargin(-headerHeight + (int) Math.max(dy, 0));
				// The label switches at exactly the header height, the same threshold the release
				// test uses.
				header.setText(dy >= headerHeight ? "松开刷新" : "下拉刷新");
			} else {
				// The footer only changes its label; it does not move with the finger.
				footer.setText(-dy >= footerHeight ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never triggers a refresh. It only restores the idle state.
			boolean release = e.getAction() == MotionEvent.ACTION_UP;
			if (mode == PULL_DOWN) {
				if (release && dy >= headerHeight) {
					headerRefreshing = true;
					// Margin 0 keeps the whole header shown while the refresh runs.
					setHeaderTopMargin(0);
					header.setText("正在刷新...");
					mode = NONE;
					headerListener.onHeaderRefresh(this);
				} else {
					// A short pull or a cancel goes through the same reset a finished refresh
					// uses.
					onHeaderRefreshComplete();
				}
			} else if (mode == PULL_UP) {
				if (release && -dy >= footerHeight) {
					footerRefreshing = true;
					footer.setText("正在加载...");
					mode = NONE;
					footerListener.onFooterRefresh(this);
				} else {
					onFooterRefreshComplete();
				}
			}
			mode = NONE;
			return true;
		}
		return true;
	}

	/**
	 * Anything that is not an AdapterView, and a list with no items or no child views, counts as
	 * being at the top.
	 */
	private boolean isListAtTop() {
		View v = getChildAt(1);
		if (!(v instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// The first row must be position 0 and not scrolled above the top padding. A top of -3
		// with padding 0, for example, refuses the pull.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isListAtBottom() {
		View v = getChildAt(1);
		if (!(v instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// The mirror of the top test: the adapter's last item is shown and its bottom sits inside
		// the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()
						- list.getPaddingBottom();
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		// Setting the params back is what requests a new layout with the changed margin.
		header.setLayoutParams(lp);
	}

	/** 头部刷新完成：收起头部 */
	public void onHeaderRefreshComplete() {
		// Also called to undo a short pull, when headerRefreshing is already false.
		headerRefreshing = false;
		setHeaderTopMargin(-headerHeight);
		header.setText("下拉刷新");
	}

	/** 尾部加载完成：隐藏尾部 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footer.setText("上拉加载更多");
		footer.setVisibility(View.GONE);
	}

	/**
	 * While no header listener is set, startPull never starts a pull-down.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * Called from onTouchEvent after a full pull. The implementer must call
	 * onHeaderRefreshComplete before another pull can start.
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
