/*
 * Text chat with the user named by the "userId" extra, titled by the "nickname" extra when
 * present. The conversation is fetched once in onCreate. refresh re-reads all its messages into
 * the adapter, zeroes its unread count and scrolls to the last row. The activity listens for
 * messages only between onResume and onPause. refresh runs on resume, after a successful send and
 * when a message from this partner arrives. Send callbacks hop back to the UI thread before
 * touching views.
 */
package com.easemob.chatuidemo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.telvilin.xidada.R;
import com.telvilin.xidada.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：与userId（对方的聊天用户名）的文字消息
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMChatManager.MessageListener {
	private String toChatUsername;
	private EMConversation conversation;
	private ListView listView;
	private EditText content;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		String nickname = getIntent().getStringExtra("nickname");
		((TextView) findViewById(R.id.title)).setText(nickname != null ? nickname : toChatUsername);
		listView = (ListView) findViewById(R.id.list);
		content = (EditText) findViewById(R.id.content);
		((Button) findViewById(R.id.send)).setOnClickListener(this);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages that arrive while the screen is paused are not lost: the refresh below reloads
		// the whole conversation.
		EMChatManager.getInstance().addMessageListener(this);
		refresh();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().removeMessageListener(this);
		super.onPause();
	}

	/** 重新读取会话中的消息并清除未读数 */
	private void refresh() {
		conversation.resetUnreadMsgCount();
		// The adapter takes the conversation's list reference as is; nothing is copied.
		adapter.messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// The newest message is the last row, so the list scrolls there.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		// Whitespace-only input trims to empty and sends nothing.
		String text = content.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createTxtMessage(EMChatManager.getInstance().getCurrentUser(), toChatUsername, text);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Views are touched only through runOnUiThread. The input is cleared only on
				// success, so text that failed to send stays in the box for another try.
				runOnUiThread(new Runnable() {
					public void run() {
						content.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 收到新消息（主线程），只显示来自当前聊天对象的 */
	@Override
	public void onMessage(EMMessage message) {
		// Messages from any other sender are ignored here; they reach this chat on the next
		// refresh if they belong to it.
		if (message.getFrom().equals(toChatUsername)) {
			refresh();
		}
	}

	class MessageAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount and getView work before the first refresh swaps in the
		 * conversation's list.
		 */
		List<EMMessage> messages = new ArrayList<EMMessage>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chat_row, parent, false);
			}
			// A message counts as mine whenever its sender is not the chat partner, so the row
			// layout depends only on toChatUsername.
			EMMessage message = messages.get(position);
			// 自己发的靠右、蓝底白字，对方的靠左、灰底黑字
			boolean mine = !message.getFrom().equals(toChatUsername);
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.time)).setText(DateFormat.format("MM-dd HH:mm", message.getMsgTime()));
			TextView text = (TextView) convertView.findViewById(R.id.message);
			// For a text message this shows the text; other types show a bracketed label.
			text.setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
			text.setBackgroundColor(mine ? getResources().getColor(R.color.main_color_blue) : Color.LTGRAY);
			text.setTextColor(mine ? Color.WHITE : Color.BLACK);
			return convertView;
		}
	}
}
