/*
 * Renders carpool listings. Each CarpoolBean row shows the poster's nickname, gender icon and
 * avatar, the departure date and time, the start and end addresses, the between-time text and a
 * price. The "locCity" value read at construction is removed from both addresses, which are then
 * parsed as HTML. Which price views show depends on the bean's type and price strings.
 */
package com.telvilin.xidada.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.cache.ImageLoader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SFCartListAdapter extends BaseAdapter {
	public ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private Activity context;
	public ArrayList<CarpoolBean> list;
	private int type;
	class ViewHolder {
		TextView username;
		TextView time;
		TextView startAddress;
		TextView endAddress;
		TextView middletime;
		TextView price;
		TextView pricename;
		ImageView head;
	}
	private String city;
	public SFCartListAdapter(Activity context,
			ArrayList<CarpoolBean> list) {
		super();
		this.list = list;
		this.imageLoader = new ImageLoader(context.getApplicationContext());
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Read once, so rows keep using this city even if the stored value changes later.
		city = CarpoolApplication.getInstance().getParem(
				"locCity");

	}
	
	 public void setType(int type) {
		this.type = type;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sfcar_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.startAddress = (TextView) convertView.findViewById(R.id.startAddress);
			holder.endAddress = (TextView) convertView.findViewById(R.id.endAddress);
			holder.middletime = (TextView) convertView.findViewById(R.id.middletime);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.pricename=(TextView) convertView.findViewById(R.id.pricename);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.username.setText(list.get(position).getNickname());
		// Formatted as "出发时间: " + drivedate + two spaces + starttime.
		holder.time.setText("出发时间: "+list.get(position).getDrivedate()+"  "+list.get(position).getStarttime());
		// replace() removes every occurrence of the city, not just a leading one. Html.fromHtml
		// then renders any tags in the remaining text instead of showing them literally.
		holder.startAddress.setText(Html.fromHtml(list.get(position).getStartlocation().replace(city, "")));
		holder.endAddress.setText(Html.fromHtml(list.get(position).getEndlocation().replace(city, "")));
		holder.middletime.setText(list.get(position).getBetweentime()); 
		// Type "2" hides both price views. Otherwise both views are first reset to VISIBLE, since
		// a recycled row may still have them GONE. Then a price of "0" hides the amount and puts
		// the negotiable-price label in pricename. Any other price shows the amount with the
		// per-person unit label.
		if(list.get(position).getType().equals("2")){
			holder.price.setVisibility(View.GONE); 
			holder.pricename.setVisibility(View.GONE); 
		}else{
			holder.price.setVisibility(View.VISIBLE); 
			holder.pricename.setVisibility(View.VISIBLE); 
			if(list.get(position).getPrice().equals("0")){
				holder.price.setVisibility(View.GONE); 
				holder.pricename.setText("价格面议");
			}else{
				holder.price.setText(list.get(position).getPrice()); 
				holder.pricename.setText("元/人");
			}
		}
		// Here sex is coded as "1" for the man icon. Any other value gets the woman icon.
		if(list.get(position).getSex().equals("1")){
			holder.username.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(R.drawable.man),
					null);
		}
		else{
			holder.username.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(R.drawable.woman),
					null);
		}
		// The avatar value is passed as stored, with no server prefix added, and with 500 as the
		// size argument.
		imageLoader.DisplayImage(list.get(position).getAvatar(), context, holder.head, 500, R.drawable.moren_head_s, "2");
		return convertView;
	}
}
