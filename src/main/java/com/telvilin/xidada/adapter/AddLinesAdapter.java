/*
 * Lists the route points in a ListView, each row showing an address, a delete button and a dashed
 * divider. The constructor reads the value stored under "locCity" once. getView compares that
 * value with each LocalBean's city to decide whether the city should prefix the address. Delete
 * removes the row from the shared list, resizes the ListView to match the rows left and refreshes.
 * The list is the caller's own object, so the caller's changes appear after notifyDataSetChanged.
 */
package com.telvilin.xidada.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.LocalBean;
import com.telvilin.xidada.utils.Dp_Px;
import com.telvilin.xidada.view.DashedLine;

import java.util.ArrayList;

public class AddLinesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<LocalBean> list;
	private Context context;
	private String city;
	private ListView  mListView;
	public AddLinesAdapter(Context context, ArrayList<LocalBean> list,ListView  mListView) {
		super();
		this.list = list;
		this.mListView = mListView;
		this.context = context;
		city = CarpoolApplication.getInstance().getParem(
				"locCity");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.luxian_add_item, null);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.line = (DashedLine) convertView.findViewById(R.id.line);
			holder.delete=(Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The city is prefixed only when the point lies outside the stored city and its location
		// text lacks its own city. For example, with stored "A", bean city "B" and location "Main
		// St", the row shows "BMain St", with no separator.
		if (city.equals(list.get(position).getCity())
				|| list.get(position).getLocation()
						.contains(list.get(position).getCity())) {
			holder.address.setText(list.get(position).getLocation());
		} else {
			holder.address
					.setText(list.get(position).getCity()
							+ list.get(position).getLocation());
		}
		
		// A single row hides the dashed line. Any other count shows it again, because a recycled
		// row keeps whatever visibility was set last.
		if (list.size() == 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list.remove(position);
				// shrink the list to fit the remaining rows
				mListView.getLayoutParams().height = Dp_Px.dip2px(context, 37f)*list.size();
				AddLinesAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Cached in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView address;
		Button delete;
		DashedLine line;
	}
}
