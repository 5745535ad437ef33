/*
 * Plain holder for one calendar day: the day number, a plan flag, a total, whether the day can be
 * booked, a holiday name and whether it is a rest day or a work day. Every value except flag is a
 * String. The setters store what they are given without checking, so the "0"/"1" codes are
 * conventions only.
 */
package com.telvilin.xidada.bean;

public class MCalendar {
	private String HAO;// 日期号

	private String FANG;// 0表示无方案，1表示有方案

	private int flag;
	
	private String total;
	/**
	 * 0表示不可选
	 1表示可选
	 */
	private String isappointment;
	
	private String holidayname;
	
	//1：休息日 0:工作日
	private String dayproperty;
	
	public String getHAO() {
		return HAO;
	}

	public void setHAO(String hAO) {
		HAO = hAO;
	}

	public String getFANG() {
		return FANG;
	}

	public void setFANG(String fANG) {
		FANG = fANG;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getIsappointment() {
		return isappointment;
	}

	public void setIsappointment(String isappointment) {
		this.isappointment = isappointment;
	}

	public String getHolidayname() {
		return holidayname;
	}

	public void setHolidayname(String holidayname) {
		this.holidayname = holidayname;
	}

	public String getDayproperty() {
		return dayproperty;
	}

	public void setDayproperty(String dayproperty) {
		this.dayproperty = dayproperty;
	}
}
