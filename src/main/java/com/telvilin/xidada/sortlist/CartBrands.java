/*
 * Plain holder for one car brand entry: its icon, name, id and a one-letter index key, which
 * PinyinComparator uses to order entries.
 */
package com.telvilin.xidada.sortlist;

/**
 * 汽車品牌
 * 
 * 
 */
public class CartBrands {
	private String brandicon;
	private String brandname;
	private String brandid;
	// 显示数据拼音的首字母
	private String firstletter;

	public String getBrandid() {
		return brandid;
	}
	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}
	public String getBrandicon() {
		return brandicon;
	}
	public void setBrandicon(String brandicon) {
		this.brandicon = brandicon;
	}
	public String getBrandname() {
		return brandname;
	}
	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
	public String getFirstletter() {
		return firstletter;
	}
	/**
	 * PinyinComparator calls equals on this value, so every entry it sorts needs a non-null key.
	 */
	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}
	
}
