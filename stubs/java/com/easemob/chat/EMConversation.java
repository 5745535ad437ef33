/** Stand-in for the Easemob chat SDK's EMConversation: the messages exchanged with one user, kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	synchronized void addMessage(EMMessage message, boolean incoming) {
		messages.add(message);
		if (incoming)
			unread++;
	}

	/** A copy, oldest first. */
	public synchronized List<EMMessage> getAllMessages() { return new ArrayList<EMMessage>(messages); }
	public synchronized int getUnreadMsgCount() { return unread; }
	public synchronized void resetUnreadMsgCount() { unread = 0; }
}
