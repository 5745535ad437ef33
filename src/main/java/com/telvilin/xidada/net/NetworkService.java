/*
 * Keeps a process-wide NetworkService with a cached thread pool and one shared Apache HTTP client.
 * The client's thread-safe pooled connection manager handles http on port 80 and https on port
 * 443. get applies the proxy setting on the caller's thread, then runs the request on the pool and
 * discards the response. isNetworkAvailable is a standalone static check of the active network.
 */
package com.telvilin.xidada.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import com.telvilin.xidada.CarpoolApplication;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkService {

	/**
	 * This is resolved when the class initializes, so CarpoolApplication's instance must already
	 * exist before NetworkService is first touched.
	 */
	public static Context context = CarpoolApplication.getInstance()
			.getApplicationContext();

	static NetworkService networkService;

	/**
	 * Builds the instance on the first call and returns the same one afterwards. The public
	 * constructor still allows separate instances, each with its own pool and client.
	 */
	public static NetworkService getNetworkService() {
		if (networkService == null) {
			networkService = new NetworkService();
		}
		return networkService;
	}

	/**
	 * Returns true only when an active network exists and reports connected. It returns false when
	 * there is no active network, or when the lookup throws, in which case the exception is
	 * printed.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isConnection = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络连接管理
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();// 获取网络状态
			if (activeNetInfo != null) {
				isConnection = activeNetInfo.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnection;
	}

	private ExecutorService threadPool;
	private DefaultHttpClient httpClient;

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public NetworkService() {

		// The cached pool creates threads on demand and reuses idle ones, so concurrent gets don't
		// wait for each other.
		threadPool = Executors.newCachedThreadPool();
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(basicHttpParams, HttpVersion.HTTP_1_1);
		// ISO-8859-1 is the default charset for bodies built without one. The two entity helpers
		// below pass UTF-8 explicitly instead.
		HttpProtocolParams
				.setContentCharset(basicHttpParams, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(basicHttpParams, true);

		// 20 * 1000 ms gives 20 seconds for connecting and 20 seconds for each read.
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 20 * 1000);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// A thread-safe manager is required because every pool thread executes on the same
		// httpClient.
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				basicHttpParams, schReg);

		httpClient = new DefaultHttpClient(conMgr, basicHttpParams);

	}

	/**
	 * Each map entry becomes one UTF-8 URL-encoded form field. A null or empty map leaves the post
	 * without a body.
	 */
	private void addFormEntityToHttpPost(HttpPost httpPost,
			Map<String, String> parameter) throws UnsupportedEncodingException {
		if (parameter != null && parameter.size() > 0) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			for (Iterator<String> iterator = parameter.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				parameters.add(new BasicNameValuePair(key, parameter.get(key)));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		}
	}

	private void addJSONEntityToHttpPost(HttpPost httpPost, JSONObject parameter)
			throws UnsupportedEncodingException {

		// A null or empty JSON object sets no body. Otherwise the JSON text is logged at debug
		// level and sent as a UTF-8 string entity.
		if (parameter != null && parameter.length() != 0) {
			Log.d("WSE", "POST JSON: " + parameter.toString());
			HttpEntity e = new StringEntity(parameter.toString(), HTTP.UTF_8);
			httpPost.setEntity(e);
		}
	}

	/**
	 * This changes DEFAULT_PROXY on the shared client, so the change reaches every later request,
	 * including ones queued by other callers.
	 */
	private void setProxy() {

		if (Configuration.getBooleanProperty("USE_PROXY")) {
			Log.d("WSE", " USE_PROXY ");
			ConnectivityManager conManager = (ConnectivityManager) CarpoolApplication
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			// With no active network, getType throws a NullPointerException, which is swallowed
			// here and leaves the proxy setting unchanged.
			try {
				String host = null;

				// The system default proxy host is used only on mobile networks. On other network
				// types host stays null and an earlier proxy setting is left in place.
				if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
					host = Proxy.getDefaultHost();
				}

				// Proxy.getDefaultPort returns -1 when no port is set, so port 80 is used instead.
				int port = (Proxy.getDefaultPort() != -1) ? Proxy
						.getDefaultPort() : 80;

				if (host != null) {
					HttpHost proxy = new HttpHost(host, port, "http");
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			} catch (Exception e) {
			}
		} else {
			httpClient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/**
	 * setProxy runs on the calling thread before queuing. The response is never returned; its body
	 * is consumed so the shared client gets its connection back.
	 */
	public void get(final String url) {
		setProxy();
		threadPool.execute(new Runnable() {
			public void run() {
				// An invalid url makes the HttpGet constructor throw IllegalArgumentException on
				// the pool thread, outside the catches below.
				HttpGet httpget = new HttpGet(url);
				try {
					EntityUtils.consume(httpClient.execute(httpget).getEntity());
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
					// Protocol errors are dropped silently, while I/O errors are printed.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Wraps a stream so that skip keeps going when the underlying skip returns 0 before the end of
	 * the stream.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			long bytesSkipped;
			while (totalBytesSkipped < n) {
				bytesSkipped = in.skip(n - totalBytesSkipped);
				// When nothing was skipped, one byte is read to tell a stall from the end of the
				// stream. For example, with n=10, skip returns 4, then 0; read returns a byte,
				// making the total 5; skip then returns 5, making 10.
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					}
					bytesSkipped = 1;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
