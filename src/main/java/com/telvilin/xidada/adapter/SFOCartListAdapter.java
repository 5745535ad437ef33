/*
 * Backs a list of carpool trips. getView binds each CarpoolBean to a recycled row and wires its
 * delete, close, reopen and row-tap handlers. Close and reopen first open a confirmation dialog,
 * whose onclick handler sends the status request; delete sends its request at once. Replies come
 * back through getCallback, which edits the shared list in place and redraws. TYPE and isEdit are
 * only read at bind time, so changing them shows after the next redraw.
 */
package com.telvilin.xidada.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.R;
import com.telvilin.xidada.RecordDetailsActivity;
import com.telvilin.xidada.bean.CarpoolBean;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.view.ChooseDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists carpool trips. Driver trips get close and reopen buttons, and edit mode adds delete. Each
 * request carries its own action and row item, so getCallback updates that row.
 */
@SuppressLint("NewApi")
public class SFOCartListAdapter extends BaseAdapter {
	/**
	 * Any value other than 1 gets the driver's close/reopen buttons in getView; the default 0
	 * counts as driver.
	 */
	private int TYPE;// 0司机的出行
	// 1乘客的出行
	private Activity context;
	private boolean isEdit = false;// 是否为编辑模式
	/**
	 * Holds the most recently opened confirmation dialog; onclick dismisses whatever this points
	 * to when its button is pressed.
	 */
	private Dialog alterDialog;

	/**
	 * Public and shared: getCallback removes deleted trips from this same list.
	 */
	public ArrayList<CarpoolBean> list;// 拼车列表
	private LayoutInflater mInflater;// LayoutInflater对象

	/** 构造函数 */
	public SFOCartListAdapter(Activity context, ArrayList<CarpoolBean> list) {
		// Stored by reference, so removals made by getCallback also change the caller's list.
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarpoolBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sfcar_o_item, null);
			holder.actiontime = (TextView) convertView
					.findViewById(R.id.actiontime);
			holder.publishtime = (TextView) convertView
					.findViewById(R.id.publishtime);
			holder.startAddress = (TextView) convertView
					.findViewById(R.id.startAddress);
			holder.endAddress = (TextView) convertView
					.findViewById(R.id.endAddress);
			holder.open = (Button) convertView.findViewById(R.id.open);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.close = (Button) convertView.findViewById(R.id.close);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row may still show the state of the row it last
		// held.
		if (isEdit) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind so that a recycled view acts on the row it now
		// shows, not the one it was created for.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete(context, list.get(position).getCarpoolingid(), list.get(position));
			}
		});
		holder.close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// onclick takes the row's item now, when the dialog opens, not when OK is pressed.
				alterDialog = ChooseDialog.showDialog(context, new onclick(
						position), "提示", "亲，你确定要关闭吗？", "是", "否");
				alterDialog.show();
			}
		});
		holder.open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alterDialog = ChooseDialog.showDialog(context, new onclick(
						position), "提示", "亲，你确定要重启吗？", "是", "否");
				alterDialog.show();
			}
		});
		// Tapping anywhere else on the row opens the trip's details, passing its id and creation
		// time with lineflag set to true.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,
						RecordDetailsActivity.class);
				mIntent.putExtra("id", list.get(position).getCarpoolingid());
				mIntent.putExtra("creattime", list.get(position)
						.getCreatetime());
				mIntent.putExtra("lineflag", true);
				context.startActivity(mIntent);
			}
		});

		holder.publishtime.setText("发布于" + list.get(position).getCreatetime());
		holder.actiontime.setText("出发时间: " + list.get(position).getDrivedate()
				+ "  " + list.get(position).getStarttime());
		// Locations are parsed as HTML, so any markup in them is shown as styled text rather than
		// as literal tags.
		holder.startAddress.setText(Html.fromHtml(list.get(position)
				.getStartlocation()));
		holder.endAddress.setText(Html.fromHtml(list.get(position)
				.getEndlocation()));
		// Passenger trips (TYPE 1) show neither button.
		if (TYPE == 1) {
			holder.close.setVisibility(View.GONE);
			holder.open.setVisibility(View.GONE);
		} else {
			// Status "2" shows the reopen button and any other status shows close. For example,
			// status "2" with duration "1" gives an enabled orange "重启" button.
			if (list.get(position).getStatus().equals("2")) {
				holder.close.setVisibility(View.GONE);
				holder.open.setVisibility(View.VISIBLE);
			} else {
				holder.open.setVisibility(View.GONE);
				holder.close.setVisibility(View.VISIBLE);
			}
			// Duration only styles the reopen button. "2" greys it out and disables it, so a trip
			// in that state cannot be reopened from here.
			if (list.get(position).getDuration().equals("2")) {
				holder.open.setEnabled(false);
				holder.open.setText("已关闭");
				holder.open.setBackground(context.getResources().getDrawable(
						R.drawable.corners_bg_gray1));
			} else {
				holder.open.setEnabled(true);
				holder.open.setText("重启");
				holder.open.setBackground(context.getResources().getDrawable(
						R.drawable.corners_bg_orange));
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView actiontime;
		TextView publishtime;
		TextView startAddress;
		TextView endAddress;
		Button open;
		Button close;
		ImageView head;
		Button delete;
	}

	/**
	 * action（1：关闭；3：重启）and the row item travel with the request to getCallback.
	 */
	private void changeStatus(Context ctx, String carpoolingid, int status,
			final int action, final CarpoolBean item) {
		// The callback ignores resultCode and hands the reply to getCallback along with the action
		// and the item captured for this request.
		JSONGet Asyn = new JSONGet(ctx, new InterfaceJSONGet() {

			@Override
			public void getCallback(int resultCode, String result) {
				SFOCartListAdapter.this.getCallback(action, item, result);
			}
		}) {

			// The empty override replaces whatever JSONGet does before the request starts.
			@Override
			public void onPreExecute() {
			}
		};
		// For example, carpoolingid "17" and status 2 give CHANGESFSTATUS +
		// "?carpoolingid=17&status=2".
		String urlString = ServerIP.CHANGESFSTATUS + "?carpoolingid=" + carpoolingid
				+ "&status=" + status;
		Asyn.execute(urlString);
	}

	/**
	 * Unlike close and reopen, delete asks for no confirmation. The reply is handled as action 2.
	 */
	private void delete(Context ctx, String carpoolingid, final CarpoolBean item) {
		JSONGet Asyn = new JSONGet(ctx, new InterfaceJSONGet() {

			@Override
			public void getCallback(int resultCode, String result) {
				SFOCartListAdapter.this.getCallback(2, item, result);
			}
		}) {

			@Override
			public void onPreExecute() {
			}
		};
		String urlString = ServerIP.DELETERECORDE + "?carpoolingid=" + carpoolingid;
		Asyn.execute(urlString);
	}

	/**
	 * Dialog handler. On OK, status "1" sends 2 (action 1, close) and "2" sends 1 (action 3,
	 * reopen). Any other status sends nothing, but the dialog is still dismissed. It keeps the
	 * row's item, as a reply that arrives meanwhile may shift the positions.
	 */
	class onclick implements View.OnClickListener {
		CarpoolBean item;

		public onclick(int position) {
			this.item = list.get(position);
		}

		@Override
		public void onClick(View v) {

			// Only the ok and cancel ids act; a click from any other view does nothing and leaves
			// the dialog open.
			switch (v.getId()) {
			case R.id.ok:
				if (item.getStatus().equals("1")) {
					changeStatus(context, item.getCarpoolingid(),
							2, 1, item);
				} else if (item.getStatus().equals("2")) {
					changeStatus(context, item.getCarpoolingid(),
							1, 3, item);
				}
				// The dialog closes as soon as the request is queued, before any reply arrives.
				alterDialog.dismiss();
				break;
			case R.id.cancel:
				alterDialog.dismiss();
				break;
			}
		}
	}

	/**
	 * action: 操作动作（1：关闭；2：删除；3：重启）. A null or empty result counts as a timeout. On
	 * success "1", the request's row item is updated locally without reloading. Otherwise the
	 * server's error_msg is shown. JSON errors are only logged.
	 */
	public void getCallback(int action, CarpoolBean item, String result) {
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when "success" is missing; the catch below only
				// logs it, so the user sees nothing.
				if (jsonObject.getString("success").equals("1")) {
					if (action == 1) {
						// Setting status "2" makes the next bind show the reopen button instead of
						// close.
						item.setStatus("2");
						notifyDataSetChanged();
					} else if (action == 2) {
						// Removed by item: a removal shifts every later row down by one position.
						list.remove(item);
						notifyDataSetChanged();
					} else if (action == 3) {
						item.setStatus("1");
						notifyDataSetChanged();
					}
				} else {
					// If error_msg is also missing, the JSONException skips this toast.
					Toast.makeText(context, jsonObject.getString("error_msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
		}
	}
}
