/*
 * Adapts a list of ProvinceCityBean to a ListView, inflating addr_item rows that show each bean's
 * name. Callers may replace the public list field, but the view refreshes only after they call
 * notifyDataSetChanged.
 */
package com.telvilin.xidada.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.ProvinceCityBean;

import java.util.List;

/**
 * 省份/城市列表，每行显示名称
 */
public class AddrAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<ProvinceCityBean> list;

	public AddrAdapter(Context context, List<ProvinceCityBean> list) {
		super();
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once per row
		// view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.addr_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
