/*
 * Holds a car series id and its display name, both as strings.
 */
package com.telvilin.xidada.bean;

/** 车系 */
public class CartType {
	private String typeid;
	private String typename;

	public String getTypeid() { return typeid; }
	public String getTypename() { return typename; }
}
