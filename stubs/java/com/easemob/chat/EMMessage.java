/** Stand-in for the Easemob chat SDK's EMMessage: a chat message (only text messages are made). */
package com.easemob.chat;

public class EMMessage {
	public enum Type { TXT, IMAGE, VOICE, LOCATION }

	private final Type type;
	private final String from, to, text;
	private final long msgTime = System.currentTimeMillis();

	private EMMessage(Type type, String from, String to, String text) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public static EMMessage createTxtMessage(String from, String to, String text) {
		return new EMMessage(Type.TXT, from, to, text);
	}

	public Type getType() { return type; }
	public String getFrom() { return from; }
	public String getTo() { return to; }
	public long getMsgTime() { return msgTime; }
	public String getText() { return text; }
}
