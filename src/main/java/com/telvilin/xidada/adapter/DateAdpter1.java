/*
 * Backs a calendar grid of MCalendar cells for one year and month, tracking a single selected
 * position and the chosen date string. Cells 0–6 with a number are drawn black. Later cells with a
 * number are orange when selected, black when their flag is 1, and light gray otherwise. Cells
 * without a number are drawn gray. Selection starts on today's cell when the grid shows the
 * current month and nothing is selected yet. choseDay is written while the selected cell is drawn,
 * so it reflects a tap only after that redraw.
 */
package com.telvilin.xidada.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.MCalendar;

import java.util.Calendar;

public class DateAdpter1 extends BaseAdapter {
	public MCalendar[] mCalendar;
	private Context context;
	private Calendar nowdate = Calendar.getInstance();
	/**
	 * selected stays -1 until a cell is picked. month is compared against curmonth, so it is
	 * expected to be 1–12.
	 */
	public int year, month,selected=-1;
	private int curday = nowdate.get(Calendar.DAY_OF_MONTH);
	/**
	 * Calendar.MONTH is zero-based, so adding 1 makes it match the month passed in and the
	 * choseDay text.
	 */
	private int curmonth = nowdate.get(Calendar.MONTH) + 1;
	private int curyear = nowdate.get(Calendar.YEAR);
	/**
	 * Unpadded year-month-day, so the third month's fifth day ends in "-3-5".
	 */
	public String choseDay = curyear + "-" + curmonth + "-" + curday;

	public String getChoseDay() {
		return choseDay;
	}

	public void setChoseDay(String choseDay) {
		this.choseDay = choseDay;
	}

	public DateAdpter1(Context context, MCalendar[] mCalendar, int year,
			int month) {
		this.context = context;
		this.mCalendar = mCalendar;
		this.year = year;
		this.month = month;
	}

	@Override
	public int getCount() {
		return mCalendar.length;
	}

	@Override
	public Object getItem(int position) {
		return mCalendar[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.date_number1, null);
			viewholder.tx1 = (TextView) convertView.findViewById(R.id.number);
			viewholder.rela=(RelativeLayout) convertView.findViewById(R.id.rela);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tx1.setText(mCalendar[position].getHAO());
		viewholder.rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only flag-1 cells can be tapped into selection. The refresh redraws every cell,
				// turning the old selection black and letting choose() update choseDay.
				if (mCalendar[position].getFlag() == 1){
					 selected = position;
				     notifyDataSetChanged();}
			}
		});
		// Runs only while selected is -1, so today's cell is picked once and a later tap is not
		// overridden. It comes before the coloring below, so today's cell is colored as selected
		// on the same pass.
		if (mCalendar[position].getHAO() != null
				&& mCalendar[position].getHAO().equals(String.valueOf(curday))
				&& this.year == curyear && this.month == curmonth
				&& selected == -1) {
			selected = position;
		}
		// Cells 0–6 skip this branch. A cell without a number is gray at any position.
		if (mCalendar[position].getHAO() != null && position > 6) {
			if (mCalendar[position].getFlag() == 1) {
				toChoose(position, viewholder.tx1);
			} else {
				pass(viewholder.tx1);
			}
		} else if (mCalendar[position].getHAO() == null) {
			pass(viewholder.tx1);
		}
		if (mCalendar[position].getHAO() != null&&position<=6) {
			viewholder.tx1.setTextColor(context.getResources()
					.getColor(R.color.black));
		}
		return convertView;
	}

	private void pass(TextView tx1) {
		tx1.setTextColor(context.getResources().getColor(R.color.light_gray));
	}

	private void curent(TextView tx1) {
		tx1.setTextColor(context.getResources().getColor(R.color.black));
	}

	public void toChoose(int position, TextView tx1) {
		if (position == selected) {
			choose(tx1, position);
		} else {
			unchoose(tx1, position);
		}
	}

	/**
	 * For example, month 3 and HAO "15" give year + "-3-15".
	 */
	private void choose(TextView tx1, int position) {
		String chosenDay = year + "-" + month + "-"
				+ mCalendar[position].getHAO();
		setChoseDay(chosenDay);
		tx1.setTextColor(context.getResources().getColor(
				R.color.main_color_orange));
	}

	private void unchoose(TextView tx1, int position) {
		tx1.setTextColor(context.getResources().getColor(R.color.black));
	}
	class ViewHolder{
		TextView tx1;
		RelativeLayout rela;
	}
}
