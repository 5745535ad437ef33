/**
 * Stand-in for xUtils' HttpUtils: send() runs the request on a background thread with Apache
 * httpclient (body parts as a multipart entity built by httpmime) and tells the callback on the
 * main thread; the response body is read as UTF-8 text.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Returns nothing, so a request can't be cancelled; xUtils' send returns an HttpHandler for
	 * that.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				Runnable done;
				try {
					StringBuilder u = new StringBuilder(url);
					for (String[] q : params.queryParams)
						u.append(u.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(q[0], "UTF-8")).append('=')
								.append(URLEncoder.encode(q[1] == null ? "" : q[1], "UTF-8"));
					HttpRequestBase request;
					long length = 0;
					if (method == HttpRequest.HttpMethod.POST) {
						HttpPost post = new HttpPost(u.toString());
						// Every POST goes multipart, text-only ones too; xUtils sends a
						// URL-encoded form unless a file is added.
						MultipartEntityBuilder builder = MultipartEntityBuilder.create()
								.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(java.nio.charset.Charset.forName("UTF-8"));
						for (Object[] b : params.bodyParams) {
							if (b[1] instanceof File)
								builder.addBinaryBody((String) b[0], (File) b[1]);
							else
								builder.addTextBody((String) b[0], String.valueOf(b[1]), ContentType.create("text/plain", "UTF-8"));
						}
						HttpEntity entity = builder.build();
						length = entity.getContentLength();
						post.setEntity(entity);
						request = post;
					} else {
						request = new HttpGet(u.toString());
					}
					HttpResponse response = new DefaultHttpClient().execute(request);
					final long sent = length;
					// One progress call after the response, total equal to current (0 for a GET);
					// xUtils reports as the bytes go.
					main.post(new Runnable() {
						public void run() {
							callBack.onLoading(sent, sent, true);
						}
					});
					final int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status < 300) {
						done = new Runnable() {
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>((T) body, status));
							}
						};
					} else {
						final String reason = response.getStatusLine().getReasonPhrase();
						done = new Runnable() {
							public void run() {
								callBack.onFailure(new HttpException(status, reason), reason);
							}
						};
					}
				} catch (final Exception e) {
					done = new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					};
				}
				main.post(done);
			}
		}).start();
	}
}
