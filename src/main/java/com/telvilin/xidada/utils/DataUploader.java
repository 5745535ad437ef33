/*
 * Posts a file to a server URL with xUtils and reports the JSON reply to a Handler as a Message,
 * where what gives the kind of outcome and arg1 says whether the call succeeded.
 */
package com.telvilin.xidada.utils;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telvilin.xidada.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader {
	public static void upload(String url, String userId, File file, final Handler handler) {
		RequestParams requestParams = new RequestParams();
		// userid goes in the query string, while the file goes in the request body under headpic.
		requestParams.addQueryStringParameter("userid", userId);
		requestParams.addBodyParameter("headpic", file);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String s) {
				Message msg = new Message();
				// A network failure sends http_error with arg1 0 and no obj.
				msg.arg1 = 0;
				msg.what = R.id.http_error;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Message msg = new Message();
					JSONObject jObject = new JSONObject(response.result);
					int success = jObject.getInt("success");
					// Only a success value of 1 sets arg1 to 1 and puts the data value in obj. For
					// example, a reply with success 0 still arrives as http_ok but with arg1 0, so
					// the handler must check arg1.
					if (success == 1) {
						msg.arg1 = 1;
						msg.obj = jObject.get("data");
					} else {
						msg.arg1 = 0;
					}
					msg.what = R.id.http_ok;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					// Reached when the reply is not JSON, lacks success, or lacks data while
					// success is 1; it is reported the same way as a network failure.
					Message msg = new Message();
					msg.arg1 = 0;
					msg.what = R.id.http_error;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}
}
