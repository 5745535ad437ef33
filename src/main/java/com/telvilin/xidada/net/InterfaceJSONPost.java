/*
 * Same shape as InterfaceJSONGet: one method taking an int status and a result string.
 */
package com.telvilin.xidada.net;

public interface InterfaceJSONPost {
	public void postCallback(int status, String result);
}
