/*
 * Holds one carpool entry, with fields named as the server sends them. Every value is a string,
 * including coordinates, times, price and counts. The start and end points are flat fields
 * (startlocation with smapx/smapy, endlocation with emapx/emapy), while waypoints are a list of
 * LocalBean. Only status has a setter; every other field is read-only through these methods.
 */
package com.telvilin.xidada.bean;

import java.util.ArrayList;

/** 拼车信息，字段名同服务器返回 */
public class CarpoolBean {
	private String carpoolingid;
	private String userid;
	private String username;
	private String nickname;
	private String sex;
	private String avatar;
	private String mobile;
	private String type; // 1 车主 2 乘客
	private String status; // 1 开启 2 关闭
	private String duration; // 1 周期 2 一次性
	private String durationname;
	private String drivedate;
	private String starttime;
	private String createtime;
	private String startlocation;
	private String endlocation;
	private String smapx;
	private String smapy;
	private String emapx;
	private String emapy;
	/**
	 * No field is initialised here, so midway and every other getter return null for a value that
	 * was never set.
	 */
	private ArrayList<LocalBean> midway;
	private String betweentime;
	private String price;
	/**
	 * freeseat, peoplenum and count are strings, so callers must parse them before doing
	 * arithmetic.
	 */
	private String freeseat;
	private String peoplenum;
	private String desc;
	private String carno;
	private String carbrand;
	private String cartype;
	private String count;
	private String privacy;

	public String getCarpoolingid() { return carpoolingid; }
	public String getUserid() { return userid; }
	public String getUsername() { return username; }
	public String getNickname() { return nickname; }
	public String getSex() { return sex; }
	public String getAvatar() { return avatar; }
	public String getMobile() { return mobile; }
	public String getType() { return type; }
	public String getStatus() { return status; }
	/**
	 * Lets status change in place, for example from "1" to "2" as listed on the field.
	 */
	public void setStatus(String status) { this.status = status; }
	public String getDuration() { return duration; }
	public String getDurationname() { return durationname; }
	public String getDrivedate() { return drivedate; }
	public String getStarttime() { return starttime; }
	public String getCreatetime() { return createtime; }
	public String getStartlocation() { return startlocation; }
	public String getEndlocation() { return endlocation; }
	public String getSmapx() { return smapx; }
	public String getSmapy() { return smapy; }
	public String getEmapx() { return emapx; }
	public String getEmapy() { return emapy; }
	public ArrayList<LocalBean> getMidway() { return midway; }
	public String getBetweentime() { return betweentime; }
	public String getPrice() { return price; }
	public String getFreeseat() { return freeseat; }
	public String getPeoplenum() { return peoplenum; }
	public String getDesc() { return desc; }
	public String getCarno() { return carno; }
	public String getCarbrand() { return carbrand; }
	public String getCartype() { return cartype; }
	public String getCount() { return count; }
	public String getPrivacy() { return privacy; }
}
