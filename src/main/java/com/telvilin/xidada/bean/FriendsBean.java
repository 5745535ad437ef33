/*
 * Holds one friend's user id, nickname, sex, avatar and hxusername as strings, with getters only.
 */
package com.telvilin.xidada.bean;

/** 好友 */
public class FriendsBean {
	private String userid;
	private String nickname;
	private String sex;
	private String avatar;
	private String hxusername;

	public String getUserid() { return userid; }
	public String getNickname() { return nickname; }
	public String getSex() { return sex; }
	public String getAvatar() { return avatar; }
	public String getHxusername() { return hxusername; }
}
