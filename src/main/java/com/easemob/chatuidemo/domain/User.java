/*
 * Plain contact holder with a fixed username and a mutable unread count that starts at 0.
 */
package com.easemob.chatuidemo.domain;

/**
 * 联系人（"item_new_friends" 这一项的未读数即新的好友请求数）
 */
public class User {
	private String username;
	private int unreadMsgCount;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
