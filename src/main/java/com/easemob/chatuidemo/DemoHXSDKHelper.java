/*
 * Process-wide singleton around the EaseMob chat manager. It keeps the saved chat credentials in
 * the "hxsdk" preferences, an in-memory contact map seeded with the new-friends placeholder user,
 * and a newest-first list of received friend requests. onInit must run before login or logout,
 * because both write the preferences it opens. onInit logs out, clears state and silently logs in
 * again with saved credentials. The invitation listener fills the list and bumps the placeholder's
 * unread count, which logout resets to zero.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天的初始化、登录登出、联系人与收到的好友请求
 */
public class DemoHXSDKHelper {
	/** 一条收到的好友请求 */
	public static class Invitation {
		public String username;
		public String reason;
		public boolean accepted;
	}

	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();
	/**
	 * After onInit this always holds the NEW_FRIENDS_USERNAME entry; logout and the invitation
	 * listener read it and rely on it being there.
	 */
	private final Map<String, User> contactList = new HashMap<String, User>();
	private final List<Invitation> invitations = new ArrayList<Invitation>();
	private SharedPreferences preferences;

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * 由CarpoolApplication.onCreate调用：清空上次的状态，有保存的账号时自动登录，并接收好友请求
	 */
	public void onInit(Context context) {
		preferences = context.getSharedPreferences("hxsdk", Context.MODE_PRIVATE);
		EMChatManager.getInstance().logout();
		invitations.clear();
		contactList.clear();
		contactList.put(Constants.NEW_FRIENDS_USERNAME, new User(Constants.NEW_FRIENDS_USERNAME));
		// An empty string means no saved account, so the silent login is skipped; its callback
		// ignores both success and error.
		String user = preferences.getString("hxusername", "");
		if (user.length() > 0)
			EMChatManager.getInstance().login(user, preferences.getString("hxpassword", ""), new EMCallBack() {
				public void onSuccess() {}
				public void onError(int code, String message) {}
				public void onProgress(int progress, String status) {}
			});
		EMContactManager.getInstance().setInvitationListener(new EMContactManager.InvitationListener() {
			@Override
			public void onInvited(String username, String reason) {
				// 同一人再次请求时只保留最新的一条
				for (int i = 0; i < invitations.size(); i++) {
					// The i-- after a removal keeps the index on the element that shifted into
					// slot i; e.g. with [a, b, a] and username a, both a entries go and b stays.
					if (invitations.get(i).username.equals(username))
						invitations.remove(i--);
				}
				Invitation invitation = new Invitation();
				invitation.username = username;
				invitation.reason = reason;
				// Inserting at index 0 keeps the list newest first.
				invitations.add(0, invitation);
				User newFriends = contactList.get(Constants.NEW_FRIENDS_USERNAME);
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
			}
		});
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	public void login(final String hxusername, final String hxpassword, final EMCallBack callBack) {
		EMChatManager.getInstance().login(hxusername, hxpassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Credentials are stored only after a successful login, so the next onInit
				// auto-login uses the last pair that worked.
				preferences.edit().putString("hxusername", hxusername).putString("hxpassword", hxpassword).commit();
				callBack.onSuccess();
			}

			@Override
			public void onError(int code, String message) {
				callBack.onError(code, message);
			}

			@Override
			public void onProgress(int progress, String status) {
				callBack.onProgress(progress, status);
			}
		});
	}

	/**
	 * callBack可为null
	 */
	public void logout(EMCallBack callBack) {
		EMChatManager.getInstance().logout();
		// Removing the saved credentials makes the next onInit skip the silent login.
		preferences.edit().remove("hxusername").remove("hxpassword").commit();
		invitations.clear();
		contactList.get(Constants.NEW_FRIENDS_USERNAME).setUnreadMsgCount(0);
		if (callBack != null)
			callBack.onSuccess();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	/** 收到的好友请求，最新的在前 */
	public List<Invitation> getInvitations() {
		return invitations;
	}
}
