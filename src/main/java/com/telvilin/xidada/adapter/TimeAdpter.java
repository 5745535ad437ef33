/*
 * Binds time slots into rows that show each slot's start time and its remaining seats. Only the
 * row at index selected can be highlighted, and only if that slot is bookable. Binding that row
 * also copies the slot's full atime into the TextView passed in. That text therefore changes only
 * when the selected row is drawn.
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
import com.telvilin.xidada.bean.TimeBean;

import java.util.ArrayList;

public class TimeAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<TimeBean> timelist;
	/**
	 * Index of the highlighted slot, public for the caller to set. It starts at the first slot.
	 */
	public int selected = 0;
	/**
	 * External label that choose fills with the highlighted slot's full time text.
	 */
	private TextView time;

	public TimeAdpter(Context context, TextView time,
			ArrayList<TimeBean> timelist) {
		this.context = context;
		this.time = time;
		this.timelist = timelist;
	}

	@Override
	public int getCount() {
		return timelist.size();
	}

	@Override
	public Object getItem(int position) {
		return timelist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewholder;
		if (view == null) {
			viewholder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.time_number,
					null);
			viewholder.tx1 = (TextView) view.findViewById(R.id.number);
			viewholder.tx2 = (TextView) view.findViewById(R.id.renshu);
			viewholder.rela = (RelativeLayout) view.findViewById(R.id.rela);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		// Only bookable slots ("1") can be highlighted. Other rows get the plain colours, as a
		// recycled view may still carry a highlight.
		if (timelist.get(position).getIsappointment().equals("1")) {
			toChoose(position, viewholder.tx1, viewholder.tx2, viewholder.rela);
		} else {
			unchoose(viewholder.tx1, viewholder.tx2, viewholder.rela);
		}
		// Shows atime up to its first "-", for example "08:00-09:00" becomes "08:00"; atime must
		// contain a "-".
		viewholder.tx1.setText(timelist.get(position).getAtime()
				.substring(0, timelist.get(position).getAtime().indexOf("-")));
		// For example, a residueappointment of "3" is shown as "余3".
		viewholder.tx2.setText("余"
				+ timelist.get(position).getResidueappointment());

		return view;
	}

	class ViewHolder {
		TextView tx1;
		TextView tx2;
		RelativeLayout rela;
	}

	/**
	 * A bookable row is highlighted only when its position equals selected; every other bookable
	 * row is reset to the plain colours.
	 */
	public void toChoose(int position, TextView tx1, TextView tx2,
			RelativeLayout rela) {
		if (position == selected) {
			choose(tx1, tx2, rela, position);
		} else {
			unchoose(tx1, tx2, rela);
		}
	}

	private void choose(TextView tx1, TextView tx2, RelativeLayout rela,
			int position) {
		// Writes to the shared label as a side effect each time the highlighted row is bound.
		time.setText(timelist.get(position).getAtime());
		tx1.setTextColor(context.getResources().getColor(R.color.white));
		tx2.setTextColor(context.getResources().getColor(R.color.white));
		rela.setBackgroundColor(context.getResources().getColor(
				R.color.main_color_orange));
	}

	private void unchoose(TextView tx1, TextView tx2, RelativeLayout rela) {
		tx1.setTextColor(context.getResources().getColor(R.color.black));
		tx2.setTextColor(context.getResources().getColor(R.color.black));
		rela.setBackgroundColor(context.getResources().getColor(R.color.white));
	}
}
