/*
 * Adapts a list of CartType to a ListView, inflating cartype_item rows that show each typename.
 * Callers may swap the public list and must then notify the adapter.
 */
package com.telvilin.xidada.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.CartType;

import java.util.ArrayList;

/**
 * 车系列表，每行显示车系名称
 */
public class CarTypeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<CartType> list;

	public CarTypeAdapter(Context context, ArrayList<CartType> list) {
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
		// Ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New row views store a ViewHolder as their tag, and reused ones read it back, avoiding
		// repeated findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cartype_item, null);
			holder.typename = (TextView) convertView.findViewById(R.id.typename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.typename.setText(list.get(position).getTypename());
		return convertView;
	}

	static class ViewHolder {
		TextView typename;
	}
}
