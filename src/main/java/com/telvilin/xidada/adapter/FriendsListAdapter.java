/*
 * Fills the friends list with a fixed first row followed by one row per FriendsBean. Row 0 shows a
 * label, the count newnum (blank when zero) and no gender icon. Row n shows list item n-1 with a
 * gender icon and an avatar path prefixed by ServerIP.IMAGEPATH. newnum is set from outside and is
 * read on the next getView.
 */
package com.telvilin.xidada.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.FriendsBean;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.service.ServerIP;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FriendsListAdapter extends BaseAdapter {
	public ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private Activity context;
	public ArrayList<FriendsBean> list;
	class ViewHolder {
		TextView username;
		TextView time;
		TextView txt;
		ImageView head;
	}
	/**
	 * The count shown on row 0. Zero leaves that text blank.
	 */
	private int newnum;
	 public int getNewnum() {
		return newnum;
	}

	public void setNewnum(int newnum) {
		this.newnum = newnum;
	}

	public FriendsListAdapter(Activity context,
			ArrayList<FriendsBean> list) {
		super();
		this.list = list;
		this.imageLoader = new ImageLoader(context.getApplicationContext());
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra row for the fixed first entry, so an empty list still yields one row.
		return list.size() + 1;
	}

	@Override
	public FriendsBean getItem(int position) {
		return list.get(position);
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
			convertView = mInflater.inflate(R.layout.friends_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.txt = (TextView) convertView.findViewById(R.id.txt);
			holder.head = (ImageView) convertView.findViewById(R.id.fhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			holder.username.setText("新朋友");
			holder.txt.setText("");
			if(newnum==0){
			holder.time.setText("");
			}else{
			holder.time.setText(newnum+"");
			}
			// Clears any gender icon left on a recycled row.
			holder.username.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			// No address: shows the default head and drops a friend's avatar still loading into it.
			imageLoader.DisplayImage(null, context, holder.head, 200, R.drawable.moren_head_s, "2");
		} else {
			// Rows are offset by one, so position 1 shows list.get(0).
			holder.username.setText(list.get(position - 1)
					.getNickname());
			holder.time.setText("");
			holder.txt.setText("");
			// Only the exact string "男" gets the man icon. Any other value gets the woman icon.
			if (list.get(position - 1).getSex().equals("男")) {
				holder.username.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null,
						null,
						context.getResources().getDrawable(R.drawable.man),
						null);
			} else {
				holder.username.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null,
						null,
						context.getResources().getDrawable(R.drawable.woman),
						null);
			}
			// The bean stores a relative path, which is joined to the server image prefix here.
			imageLoader.DisplayImage(ServerIP.IMAGEPATH
					+ list.get(position - 1).getAvatar(), context,
					holder.head, 200, R.drawable.moren_head_s, "2");
		}
		 return convertView;
	}
}
