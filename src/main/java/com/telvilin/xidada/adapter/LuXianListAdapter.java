/*
 * Shows a route as one list: the start point, each waypoint in order, then the end point. The rows
 * are virtual. getCount adds two to the waypoint count, getItem maps a position to start, a
 * waypoint or end, and getView picks the matching marker image and shows that place's location
 * text.
 */
package com.telvilin.xidada.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.LocalBean;

import java.util.ArrayList;

/**
 * 线路列表：起点、各途经点、终点，每行一个地点和它的标记
 */
public class LuXianListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<LocalBean> midway;
	private LocalBean start, end;

	public LuXianListAdapter(Activity context, ArrayList<LocalBean> midway, LocalBean start, LocalBean end) {
		super();
		this.midway = midway;
		this.start = start;
		this.end = end;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Even with no waypoints there are two rows, start and end. midway, start and end must be
		// non-null, because getView reads a location from every row.
		return midway.size() + 2;
	}

	/** Row 0 is the start, the last row the end, the rows between the waypoints in order. */
	@Override
	public LocalBean getItem(int position) {
		if (position == 0) {
			return start;
		}
		// With three waypoints getCount is 5: position 4 is end, and positions 1 to 3 map to
		// midway indexes 0 to 2.
		return position == getCount() - 1 ? end : midway.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.luxian_item, null);
			holder.mark = (ImageView) convertView.findViewById(R.id.mark);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The marker is set on every call because a recycled row may still carry the image from
		// another position.
		if (position == 0) {
			holder.mark.setImageResource(R.drawable.qidian);
		} else if (position == getCount() - 1) {
			holder.mark.setImageResource(R.drawable.zhongdian);
		} else {
			holder.mark.setImageResource(R.drawable.tujingdian);
		}
		holder.address.setText(getItem(position).getLocation());
		return convertView;
	}

	static class ViewHolder {
		ImageView mark;
		TextView address;
	}
}
