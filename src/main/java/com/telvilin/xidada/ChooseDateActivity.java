/*
 * Month-calendar picker that returns a chosen day. Calendar_View1 tracks the displayed month and
 * produces its MCalendar cells; DateAdpter1 renders them in the grid and records the chosen day.
 * The month changes through the left and right buttons or through horizontal flings caught by a
 * single GestureDetector. Every change refills the adapter from Calendar_View1 and clears the
 * selection. Confirm returns the adapter's chosen day under "date" with RESULT_OK, and cancel
 * returns RESULT_CANCELED.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telvilin.xidada.adapter.DateAdpter1;
import com.telvilin.xidada.adapter.TimeAdpter;
import com.telvilin.xidada.bean.MCalendar;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.utils.DateTool;
import com.telvilin.xidada.view.Calendar_View1;
import com.telvilin.xidada.view.MyGridView;

public class ChooseDateActivity extends BaseActivity implements
		OnClickListener, OnTouchListener, OnItemClickListener,
		OnGestureListener {

	private Button sure, cancle;
	private MyGridView griddate;

	/* 日期展示(包括年，月) */
	private TextView title;

	/* 自定义的日历View */
	private Calendar_View1 calendar_View;

	/* 当前月份的日历数据 */
	private MCalendar[] mCalendar;

	/* 左右侧按钮：切换月份的按钮 */
	private Button btn1;
	private Button btn2;

	/* 日期适配器 */
	private DateAdpter1 dateAdpter;

	/* 时间适配器 */
	private TimeAdpter timeAdpter;

	/* 手势识别 */
	GestureDetector mygesture = new GestureDetector(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		sure = (Button) findViewById(R.id.wc);
		sure.setOnClickListener(this);
		cancle = (Button) findViewById(R.id.qx);
		cancle.setOnClickListener(this);
		griddate = (MyGridView) findViewById(R.id.griddate);
		// Grid touches are passed to the gesture detector through onTouch, so flings over the days
		// change the month.
		griddate.setOnTouchListener(this);
		griddate.setLongClickable(true);
		mygesture.setIsLongpressEnabled(true);
		title = (TextView) findViewById(R.id.textview);
		btn1 = (Button) findViewById(R.id.left);
		btn2 = (Button) findViewById(R.id.right);

		// 当前日期
		title.setText(DateTool.getTodayYear() + "年"
				+ DateTool.getTodayMonth() + "月");

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				last();
			}
		});

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				next();
			}
		});

		calendar_View = new Calendar_View1();
		calendar_View.init();
		mCalendar = calendar_View.getCalendar();
		// Replaces the DateTool heading with the month Calendar_View1 settled on in init(), so the
		// title matches the cells handed to the adapter.
		title.setText(calendar_View.curYear + "年" + calendar_View.curMonth
				+ "月");

		// The adapter is created once. last() and next() later overwrite its public fields instead
		// of building a new adapter.
		dateAdpter = new DateAdpter1(this, mCalendar, calendar_View.getYear(),
				calendar_View.getMonth());
		griddate.setAdapter(dateAdpter);
	}

	/**
	 * 上个月
	 */
	void last() {
		// Moves Calendar_View1 back one month, then refreshes the title and the adapter's cells,
		// year and month from it. Setting selected to -1 and choseDay to "" clears the previous
		// pick before the grid redraws.
		calendar_View.lastMonth();
		title.setText(calendar_View.curYear + "年" + calendar_View.curMonth
				+ "月");
		dateAdpter.mCalendar = calendar_View.getCalendar();
		dateAdpter.month = calendar_View.getMonth();
		dateAdpter.year = calendar_View.getYear();
		dateAdpter.selected = -1;
		dateAdpter.choseDay = "";
		dateAdpter.notifyDataSetChanged();
	}

	/**
	 * 下个月
	 */
	void next() {
		// Mirrors last() one month forward, with the same refresh and selection reset.
		calendar_View.nextMonth();
		title.setText(calendar_View.curYear + "年" + calendar_View.curMonth
				+ "月");
		dateAdpter.mCalendar = calendar_View.getCalendar();
		dateAdpter.month = calendar_View.getMonth();
		dateAdpter.year = calendar_View.getYear();
		dateAdpter.selected = -1;
		dateAdpter.choseDay = "";
		dateAdpter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.qx:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.wc:
			Intent intent = new Intent();
			// Returns whatever getChoseDay() reports at this moment; after a month change with no
			// new tap, that reflects the reset done by last() or next().
			intent.putExtra("date", dateAdpter.getChoseDay());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		timeAdpter.selected = position;
		timeAdpter.notifyDataSetChanged();
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Either event can be null, so both are checked. The horizontal travel must exceed
		// FLING_MIN_DISTANCE and the horizontal speed FLING_MIN_VELOCITY. For example, a finger
		// moving from x=400 to x=250 travels 150 > 100 and shows the next month, and the reverse
		// shows the previous one. The two tests use opposite differences, so at most one can fire.
		if (e1 != null && e2 != null) {
			// 当前界面向左滑动,出现下一个月
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE &&
			Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			next();
			}

			// 当前页向右滑动,出现上一个月
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE &&
			Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			last();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 翻月所需的最小滑动距离及速度
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	/**
	 * GestureDetector reports velocity in pixels per second and positions in pixels, so both
	 * thresholds of 100 are in those units.
	 */
	private static final int FLING_MIN_VELOCITY = 100;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mygesture.onTouchEvent(event);
	}

	/**
	 * Every touch on the activity goes through normal view dispatch first and is then also fed to
	 * the detector, so a fling anywhere on screen can change the month. The detector's verdict is
	 * what gets returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return mygesture.onTouchEvent(ev);
	}

}
