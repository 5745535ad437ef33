/**
 * Stand-in for the Easemob chat SDK's EMChatManager: an in-process sign-in and messaging service.
 * Any non-empty user and password signs in. Sent messages are kept in the conversation with the
 * receiver; the host hands in incoming messages with deliverMessage.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() { return instance; }

	/**
	 * Calls back on the caller's thread before returning, where the Easemob SDK signs in with its
	 * server and reports from its own thread.
	 */
	public void login(String user, String pwd, EMCallBack callBack) {
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
			callBack.onError(-1, "empty user or password");
			return;
		}
		if (!user.equals(currentUser))
			logout();
		currentUser = user;
		callBack.onSuccess();
	}

	/** Ends the session: the conversations and the friend requests of the session are dropped. */
	public void logout() {
		currentUser = null;
		synchronized (conversations) {
			conversations.clear();
		}
		EMContactManager.getInstance().clear();
	}

	public boolean isLoggedIn() { return currentUser != null; }
	public String getCurrentUser() { return currentUser; }
	public void activityResumed() {}
	public void loadAllConversations() {}

	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation c = conversations.get(username);
			if (c == null)
				conversations.put(username, c = new EMConversation());
			return c;
		}
	}

	/**
	 * Stored only: no receiver gets it, where the SDK sends it on through its server.
	 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		if (!isLoggedIn()) {
			callBack.onError(-1, "not logged in");
			return;
		}
		getConversation(message.getTo()).addMessage(message, false);
		callBack.onSuccess();
	}

	public void addMessageListener(MessageListener l) { listeners.addIfAbsent(l); }
	public void removeMessageListener(MessageListener l) { listeners.remove(l); }

	/** Host entry: an incoming message, kept in the sender's conversation, then told to the listeners on the main thread. */
	public void deliverMessage(final EMMessage message) {
		getConversation(message.getFrom()).addMessage(message, true);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (MessageListener l : listeners)
					l.onMessage(message);
			}
		});
	}
}
