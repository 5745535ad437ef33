/*
 * Plain holder for one bookable time slot, as read by TimeAdpter: its time range, whether it can
 * be booked and the seats left.
 */
package com.telvilin.xidada.bean;

public class TimeBean {
	//可预约时间
	private String atime;
	/**
	 * TimeAdpter highlights a slot only when this equals "1".
	 */
	private String isappointment;
	//剩余车位数
	private String residueappointment;
	public String getAtime() {
		return atime;
	}
	public void setAtime(String atime) {
		this.atime = atime;
	}
	public String getIsappointment() {
		return isappointment;
	}
	public void setIsappointment(String isappointment) {
		this.isappointment = isappointment;
	}
	public String getResidueappointment() {
		return residueappointment;
	}
	public void setResidueappointment(String residueappointment) {
		this.residueappointment = residueappointment;
	}

}
