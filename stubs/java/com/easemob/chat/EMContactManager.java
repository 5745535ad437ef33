/**
 * Stand-in for the Easemob chat SDK's EMContactManager: friend requests. Outgoing requests are
 * recorded (getSentRequests), accepted invitations too (getAcceptedInvitations); the host hands
 * in incoming invitations with deliverInvitation.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	public interface InvitationListener {
		void onInvited(String username, String reason);
	}

	private static final EMContactManager instance = new EMContactManager();
	private final Map<String, String> sentRequests = new LinkedHashMap<String, String>();
	private final List<String> accepted = new ArrayList<String>();
	private volatile InvitationListener invitationListener;

	public static EMContactManager getInstance() { return instance; }

	/** An outgoing friend request; fails when nobody is logged in. */
	public synchronized void addContact(String username, String reason) throws Exception {
		if (!EMChatManager.getInstance().isLoggedIn() || username == null)
			throw new Exception("not logged in or no user");
		// Only recorded, a repeat replacing the reason; the SDK sends the request through its
		// server to that user.
		sentRequests.put(username, reason);
	}

	public synchronized void acceptInvitation(String username) throws Exception {
		if (!EMChatManager.getInstance().isLoggedIn())
			throw new Exception("not logged in");
		// Only listed, repeats included, where the SDK sends the acceptance to its server.
		accepted.add(username);
	}

	/** Requests sent in this session: username to reason, in order. */
	public synchronized Map<String, String> getSentRequests() { return new LinkedHashMap<String, String>(sentRequests); }
	public synchronized List<String> getAcceptedInvitations() { return new ArrayList<String>(accepted); }

	synchronized void clear() {
		sentRequests.clear();
		accepted.clear();
	}

	public void setInvitationListener(InvitationListener l) { invitationListener = l; }

	/** Host entry: an incoming friend invitation, told to the listener on the main thread. */
	public void deliverInvitation(final String username, final String reason) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				InvitationListener l = invitationListener;
				if (l != null)
					l.onInvited(username, reason);
			}
		});
	}
}
