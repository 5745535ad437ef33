/*
 * Runs one JSON POST as an AsyncTask. doInBackground sends the JSON body to the URL passed as the
 * first execute argument and returns the response text. onPostExecute then hands that text, with
 * resultCode, to the listener on the main thread. Subclasses must supply onPreExecute. resultCode
 * stays 0 unless setResultCode was called, and it is passed through unchanged.
 */
package com.telvilin.xidada.net;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 以UTF-8的JSON正文POST到地址，返回的文本与resultCode一起交给监听者；无网络或出错时为""
 */
public abstract class JSONPost extends AsyncTask<String, String, String> {

	InterfaceJSONPost mListener;
	Context context;
	JSONObject json;
	String tag;
	int resultCode = 0;

	public JSONPost(Context context, JSONObject json, InterfaceJSONPost l, String tag) {
		this.context = context;
		this.json = json;
		this.mListener = l;
		this.tag = tag;
	}

	@Override
	public abstract void onPreExecute();

	@Override
	public void onPostExecute(String s) {
		if (mListener != null) {
			mListener.postCallback(resultCode, s);
		}
	}

	@Override
	public String doInBackground(String... params) {
		String response = "";
		DefaultHttpClient httpClient = null;
		try {
			// With no connected network nothing is sent, and the listener receives an empty
			// string.
			if (NetworkUtils.isNetworkAvailable(context)) {
				httpClient = new DefaultHttpClient();
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpPost httpPost = new HttpPost(params[0]);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				entity.setContentType("application/json; charset=UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			response = "";
		} finally {
			// Shutting down the connection manager releases the client's connections whether the
			// request succeeded or threw.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
