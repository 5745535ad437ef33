/*
 * Turns a chat message into a short string for display; the context argument is not used.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;

public class CommonUtils {
	/**
	 * 消息的摘要：文字消息为其文字，其它类型为简短的说明
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return message.getText();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]";
		// Any type not listed maps to the empty string.
		default:
			return "";
		}
	}
}
