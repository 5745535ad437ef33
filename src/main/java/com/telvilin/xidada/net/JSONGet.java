/*
 * Runs HTTP GETs on the AsyncTask background thread and joins the bodies of every URL passed to
 * execute into one string. It then hands that string and the stored result code to the listener on
 * the UI thread. Subclasses must supply onPreExecute. Of the values stored by setResultCode,
 * setListObject and setInsertPending, only resultCode is read here.
 */
package com.telvilin.xidada.net;

import android.content.Context;
import android.os.AsyncTask;

import com.telvilin.xidada.objects.ObjNotif;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class JSONGet extends AsyncTask<String, String, String> {

	InterfaceJSONGet mListener;
	/**
	 * Collects the bodies of all URLs with no separator between them. It is reset to empty when
	 * there is no connection or on any exception, which discards bodies already read.
	 */
	String response = "";
	Context context;
	int resultCode = 0;
	ObjNotif obj;
	boolean isPending = false;

	public JSONGet(Context context, InterfaceJSONGet l) {
		mListener = l;
		this.context = context;
	}

	@Override
	public abstract void onPreExecute();

	@Override
	public void onPostExecute(String s) {
		if (mListener != null) {
			// resultCode is whatever setResultCode stored, 0 by default, and is not the HTTP
			// status.
			mListener.getCallback(resultCode, s);
		}
	}

	@Override
	public String doInBackground(String... params) {
		return getJSON(params);
	}

	public String getJSON(String... params) {
		HttpClient httpclient = null;
		try {
			// When this check fails, no request is made and the empty string is returned.
			if (NetworkUtils.isNetworkAvailable(context)) {

				// Fetch each URL and append its body to the response
				for (String loc : params) {
					// 60000 ms, so both the connect timeout and the read timeout are 60 seconds.
					int timeoutConnection = 60000;
					DefaultHttpClient httpClient = new DefaultHttpClient();

					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutConnection);

					// The first client only supplies its params. This second client, built from
					// them, runs the request and is the one shut down.
					httpclient = new DefaultHttpClient(
							httpParameters);
					HttpGet httpGet = new HttpGet(loc);
					HttpResponse httpResponse = httpclient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					String line;
					while ((line = rd.readLine()) != null) {
						// Thread.interrupted clears the flag, so the partial body is kept and any
						// remaining URLs are still fetched.
						if (Thread.interrupted()) {
							break;
						}
						// readLine strips line terminators, so multi-line bodies arrive joined
						// into one line.
						response += line;
					}
					// Shut this URL's client down once its body is read; the finally covers a failure
					httpclient.getConnectionManager().shutdown();
				}
			} else
				response = "";
		} catch (Exception e) {
			response = "";
		} finally {
			// httpclient is the last client created, so after a failure it is the one whose
			// request threw.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		System.out.println("response is " + response);
		return response;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setListObject(ObjNotif obj) {
		this.obj = obj;
	}

	public void setInsertPending(boolean value) {
		this.isPending = value;
	}
}
