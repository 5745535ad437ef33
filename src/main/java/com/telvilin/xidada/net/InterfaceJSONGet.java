/*
 * Single-method callback that receives an integer status and a result string.
 */
package com.telvilin.xidada.net;

public interface InterfaceJSONGet {
	public void getCallback(int status, String result);
}
