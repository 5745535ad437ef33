/*
 * Lists Baidu PoiInfo search hits, each row showing the place name and its address.
 * SearchMapAddrActivity replaces the public list after each search and reads it back by position
 * when a row is tapped. The list and the shown rows therefore stay in step only through
 * notifyDataSetChanged.
 */
package com.telvilin.xidada.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.telvilin.xidada.R;

import java.util.List;

/**
 * 地点搜索结果，每行显示名称和地址
 */
public class SearchAddrAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<PoiInfo> list;

	public SearchAddrAdapter(Context context, List<PoiInfo> list) {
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
		// Rows are recycled through the ViewHolder tag, so both text views are looked up only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_addr_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).name);
		holder.address.setText(list.get(position).address);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView address;
	}
}
