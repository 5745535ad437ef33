/*
 * Shows two sections of contacts in one list: TongxunBean entries first, then ContactEntity
 * entries. Positions below contactlist.size() map to the first list; later positions are offset by
 * that size, the same way in getCount, getItem and getView. Every row inflates both section
 * layouts and hides one of them, and each section's count text shows only on that section's first
 * row. Agree opens a DialogYaoQing built from the logged-in user's nickname and the contact's
 * mobile. Invite opens the SMS app with a prefilled message.
 */
package com.telvilin.xidada.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.R;
import com.telvilin.xidada.bean.TongxunBean;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.entity.ContactEntity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.view.DialogYaoQing;

import java.util.ArrayList;

public class ContactAdpter extends BaseAdapter {
	private Activity context;
	private ArrayList<TongxunBean> contactlist;
	ArrayList<ContactEntity> yqcontactEntity;
	public ImageLoader imageLoader;
	private UserEntity user;
	private Dialog yaoqingDialog;
	public ContactAdpter(Activity context, ArrayList<TongxunBean> contactlist,
			ArrayList<ContactEntity> yqcontactEntity) {
		imageLoader = new ImageLoader(context);
		this.context = context;
		this.contactlist = contactlist;
		this.yqcontactEntity = yqcontactEntity;
		// Read once at construction. Both click handlers use this user, so a login change made
		// later is not seen here.
		user = CarpoolApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		// For example, 3 + 5 = 8 rows. Rows 0–2 come from contactlist, and rows 3–7 come from
		// yqcontactEntity indices 0–4.
		return contactlist.size()+yqcontactEntity.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 entries in the first section, position 4 returns yqcontactEntity.get(1).
		return position < contactlist.size() ? contactlist.get(position)
				: yqcontactEntity.get(position - contactlist.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder{
		ImageView avatar;
		TextView  tjnum;
		TextView 	tjname;
		TextView agree;
		TextView 	yqnum;
		TextView 	yqname;
		TextView yaoqing;
		LinearLayout tjlayout;
		LinearLayout yqlayout;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.contact_item,null);
			viewholder.avatar=(ImageView)convertView.findViewById(R.id.avatar);
			viewholder.tjnum=(TextView)convertView.findViewById(R.id.tjnum);
			viewholder.tjname=(TextView)convertView.findViewById(R.id.tjname);
			viewholder.agree=(TextView)convertView.findViewById(R.id.agree);
			viewholder.yqnum=(TextView)convertView.findViewById(R.id.yqnum);
			viewholder.yqname=(TextView)convertView.findViewById(R.id.yqname);
			viewholder.yaoqing=(TextView)convertView.findViewById(R.id.yaoqing);
			viewholder.tjlayout=(LinearLayout)convertView.findViewById(R.id.tjlayout);
			viewholder.yqlayout=(LinearLayout)convertView.findViewById(R.id.yqlayout);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder)convertView.getTag();
		}
		// An empty first list fails this test for every position, so all rows take the invite
		// branch.
		if (contactlist.size() > 0
				&& position < contactlist.size()) {
			viewholder.tjlayout.setVisibility(View.VISIBLE);
			viewholder.yqlayout.setVisibility(View.GONE);
			// The count text is set on every row of the section but shown only at position 0, so
			// it acts as the section header.
			viewholder.tjnum.setText(contactlist.size() + "个好友待添加");
			if (position == 0) {
				viewholder.tjnum.setVisibility(View.VISIBLE);
			} else {
				viewholder.tjnum.setVisibility(View.GONE);
			}
			viewholder.tjname.setText(contactlist.get(position).getNickname());
			imageLoader.DisplayImage(contactlist.get(position).getAvatar(),
					context, viewholder.avatar, 200,
					R.drawable.moren_head_s, "2");
			viewholder.agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped view is passed to the dialog as a TextView. yaoqingDialog is
					// overwritten on each tap.
					yaoqingDialog=DialogYaoQing.showDialog(context,user.getNickName(), contactlist.get(position).getMobile(),(TextView)v);
					yaoqingDialog.show();
				}
			});
		} else {
			viewholder.tjlayout.setVisibility(View.GONE);
			viewholder.yqlayout.setVisibility(View.VISIBLE);
			viewholder.yqnum.setText(yqcontactEntity.size() + "个好友可邀请");
			// A zero offset marks the first row of the invite section. For example, that is
			// position 3 when three contacts come before it.
			if (position - contactlist.size() == 0) {
				viewholder.yqnum.setVisibility(View.VISIBLE);
			} else {
				viewholder.yqnum.setVisibility(View.GONE);
			}
			viewholder.yqname.setText(yqcontactEntity.get(position
					- contactlist.size()).getName());
			viewholder.yaoqing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The body joins the yaoqingcontent string, a label with the user's
					// hxusername, and the downurl string, with no separators between them.
					sendSms(yqcontactEntity.get(position
							- contactlist.size()).getPhone(),
							context.getResources().getString(R.string.yaoqingcontent)+ "我的搭搭号:" + user.getHxusername()
							+ context.getResources().getString(R.string.downurl));
				}
			});
		}
		return convertView;
	}
	/**
	 * Opens the messaging app addressed through an smsto: URI, with the text in the sms_body
	 * extra; the user still sends it. Any exception, such as no activity handling the intent, is
	 * swallowed, so the tap then does nothing.
	 */
	private void sendSms(String to, String content) {
		try {
			Uri smsToUri = Uri.parse("smsto:" + to);
			Intent mIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			mIntent.putExtra("sms_body", content);
			context.startActivity(mIntent);
		} catch (Exception e) {
		}
	}
}
