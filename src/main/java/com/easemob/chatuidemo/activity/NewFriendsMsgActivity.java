/*
 * Lists the friend requests held by DemoHXSDKHelper and lets the user accept each one. Accepting
 * is a chain that runs through getCallback. First the chat service accepts the request. Then a
 * USERINFO request looks up the requester's app userid by chat username. Last, an ADDFRIEND
 * request adds the friend on the server and marks the invitation accepted. The current field
 * carries the invitation across these asynchronous steps, and opening the screen zeroes the
 * new-friends unread count.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.Constants;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.LoginActivity;
import com.telvilin.xidada.R;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的朋友：收到的好友请求，同意后在服务器上加为好友
 */
public class NewFriendsMsgActivity extends BaseActivity implements InterfaceJSONGet {
	/**
	 * Result codes that tell getCallback which of the two chained requests answered.
	 */
	private final int USERINFO = 0;
	private final int ADDFRIEND = 1;
	/**
	 * The helper's own list, not a copy, so the adapter counts whatever DemoHXSDKHelper currently
	 * holds.
	 */
	private List<DemoHXSDKHelper.Invitation> invitations;
	private InvitationAdapter adapter;
	/** 正在同意的请求 */
	private DemoHXSDKHelper.Invitation current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		invitations = DemoHXSDKHelper.getInstance().getInvitations();
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.noinfo));
		adapter = new InvitationAdapter();
		listView.setAdapter(adapter);
		User user = DemoHXSDKHelper.getInstance().getContactList().get(Constants.NEW_FRIENDS_USERNAME);
		if (user != null) {
			user.setUnreadMsgCount(0);
		}
	}

	/** 同意：先告诉聊天服务，再按聊天用户名查出对方的userid */
	private void accept(DemoHXSDKHelper.Invitation invitation) {
		// Without a logged-in app user the ADDFRIEND request has no userid to send, so the login
		// screen opens and nothing is accepted.
		if (CarpoolApplication.getInstance().getLoginUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// If the chat service throws, the chain stops before any server request.
		try {
			EMContactManager.getInstance().acceptInvitation(invitation.username);
		} catch (Exception e) {
			Toast.makeText(this, "同意失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each accept overwrites this, and ADDFRIEND marks whichever invitation was stored here
		// last.
		current = invitation;
		JSONGet jsonGet = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
				NewFriendsMsgActivity.this.showWaiting();
			}
		};
		jsonGet.setResultCode(USERINFO);
		// The requester is looked up by chat username; getCallback then continues with addFriends.
		jsonGet.execute(ServerIP.MESSAGELIST + "?usernames=" + invitation.username);
	}

	private void addFriends(String frienduserid) {
		JSONGet jsonGet = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
				NewFriendsMsgActivity.this.showWaiting();
			}
		};
		UserEntity user = CarpoolApplication.getInstance().getLoginUser();
		jsonGet.setResultCode(ADDFRIEND);
		jsonGet.execute(ServerIP.ADDFRIENDS + "?userid=" + user.getUserId() + "&frienduserid=" + frienduserid);
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		// A null or empty result is treated as a network failure and ends the chain.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("success").equals("1")) {
					switch (resultCode) {
					case USERINFO:
						// Takes the userid of the first entry in data; if the array or the field
						// is missing, a JSONException shows the generic error and no friend is
						// added.
						addFriends(jsonObject.getJSONArray("data").getJSONObject(0).getString("userid"));
						break;
					case ADDFRIEND:
						// Setting accepted makes getView show the disabled 已同意 button for this
						// row.
						current.accepted = true;
						adapter.notifyDataSetChanged();
						Toast.makeText(this, "已添加为好友", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}

	class InvitationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return invitations.size();
		}

		@Override
		public DemoHXSDKHelper.Invitation getItem(int position) {
			return invitations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_friends_msg_item, parent, false);
			}
			final DemoHXSDKHelper.Invitation invitation = invitations.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(invitation.username);
			((TextView) convertView.findViewById(R.id.reason)).setText(invitation.reason);
			Button agree = (Button) convertView.findViewById(R.id.agree);
			agree.setText(invitation.accepted ? "已同意" : "同意");
			// Once accepted the button is disabled, so the same request can't be accepted twice
			// from this list.
			agree.setEnabled(!invitation.accepted);
			// The listener is set again on every bind because rows are recycled; each one captures
			// the invitation of the row it is bound to.
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accept(invitation);
				}
			});
			return convertView;
		}
	}
}
