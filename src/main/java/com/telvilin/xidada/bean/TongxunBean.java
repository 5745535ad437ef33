/*
 * Holds a contact's mobile number, nickname and avatar as strings, with getters only.
 */
package com.telvilin.xidada.bean;

/** 通讯录中已注册的联系人 */
public class TongxunBean {
	private String mobile;
	private String nickname;
	private String avatar;

	public String getMobile() { return mobile; }
	public String getNickname() { return nickname; }
	public String getAvatar() { return avatar; }
}
