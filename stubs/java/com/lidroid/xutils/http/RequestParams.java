/** Stand-in for xUtils' RequestParams: query-string parameters and multipart body parts (text or file). */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** {name, value} pairs; a body value is a String or a File. */
	public final List<String[]> queryParams = new ArrayList<String[]>();
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, java.io.File file) {
		bodyParams.add(new Object[] { name, file });
	}
}
