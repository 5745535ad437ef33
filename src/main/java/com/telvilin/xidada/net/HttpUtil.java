/*
 * Static HTTP helpers: connectionNetWap builds a direct or proxied connection that
 * getDownloadConnection and getPicBitmap configure and read; sendPost submits form fields and
 * returns the body text; praseStr2StrArray splits a bracketed, delimited string into rows. The
 * static isWap and proxy fields are shared by every caller and are read by connectionNetWap on
 * each call, so they must be set before connecting.
 */
package com.telvilin.xidada.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	
	public static final String INTENT_DATE = "intent_date";
	
	/** 是否为Wap类型 */
	public static boolean isWap = false;
	// 获取运营商编号
	public static String ExtraInfo = "";
	
	/**可用的代理ip和端口*/
	public static String proxy = null;
	
	private static String TAG = "HttpUtil";
	
	private static int ONE_SECOND = 1000;
	
	// 忽略验证证书
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};
	
	// 建立HTTP或HTTPS链接
	private static HttpURLConnection connectionNetWap(String NAME_URL,
			String END_URL) throws IOException {
		HttpURLConnection connection = null;
		// In wap mode the request goes to the proxy on port 80 with END_URL as the path, and the
		// real target travels in X-Online-Host; a null proxy becomes the text null.
		if (isWap) {
			URL url = new URL("http://" + proxy + ":80/" + END_URL);
			connection = (HttpURLConnection) url.openConnection();
			// 设置X-Online-Host
			connection.setRequestProperty("X-Online-Host", NAME_URL);
			connection.setRequestProperty("Accept", "*/*");
		} else {
			URL url = new URL(NAME_URL + END_URL);
			// 判断是HTTPS还是HTTP
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				connection = https;
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
		}
		return connection;
	}

	public static HttpURLConnection getDownloadConnection(String urlStr) throws IOException{
    	// The whole URL is passed as NAME_URL with an empty END_URL, so in wap mode only
    	// X-Online-Host carries it.
    	HttpURLConnection urlConn = connectionNetWap(urlStr, "");
    	urlConn.setConnectTimeout(10 * ONE_SECOND);
		// 20 * 6 * 10000 = 1,200,000 ms, a 20-minute read timeout, against a 10-second connect
		// timeout.
		urlConn.setReadTimeout(20* 6 * 10000);
		return urlConn;
    }
	

	public static Bitmap getPicBitmap(String NAME_URL, String END_URL) {
		Bitmap bmp = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			// 判断地址是否为空
			if ((END_URL != null) && !("".equals(END_URL))) {
				conn = connectionNetWap(NAME_URL, END_URL);
				// 连接
				conn.connect();
				// 直接获得bitmap
				in = conn.getInputStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}

		} catch (MalformedURLException e) {
			Log.d("PHOTOFILE", e.getMessage());
		} catch (IOException e) {
			Log.d("PHOTOFILE", e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.d("PHOTOFILE", e.getMessage());
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {

				}
			}
		}
		return bmp;
	}

	/**
	 * Appends up to 1024 chars per read until end of stream; a read error ends the loop silently
	 * and keeps what was read.
	 */
	private static StringBuffer getStrFromReader(InputStreamReader isr) {
		StringBuffer Result = new StringBuffer();
		int ichar;
		char[] buffer = new char[1024];
		try {
			while ((ichar = isr.read(buffer)) != -1) {
				Result.append(buffer, 0, ichar);
			}
		} catch (Exception ex) {
		}
		return Result;
	}

	/**
	 * With tag 1 chars are read one at a time until a NUL or end of stream, the NUL not kept;
	 * otherwise two chars are read per pass.
	 */
	private static StringBuffer getStrFromReader(InputStreamReader isr,int tag) throws IOException {

		StringBuffer json = new StringBuffer();
		/** 以字节为单位一个个读取 */
		if (1 == tag) {
			int ichar;
			while ((ichar = isr.read()) != 0 && ichar != -1) {
				json.append((char) ichar);
			}
		} else {
			/** 以字符串为内容读取 */
			BufferedReader reader = new BufferedReader(isr);
			int BUFFER_SIZE = 2;
			char[] buffer = new char[BUFFER_SIZE];
			int charsRead = 0;
			while ((charsRead = reader.read(buffer, 0, BUFFER_SIZE)) > 0) {
				// a short read or a trailing NUL ends the content
				if (charsRead < BUFFER_SIZE || buffer[charsRead - 1] == '\0') {
					json.append(new String(buffer, 0, charsRead));
					break;
				}
				json.append(new String(buffer, 0, charsRead));
			}
		}
		return json;
	}

	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads to end of stream and closes the input too, so the caller must not reuse it; an
		// exception skips both closes.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();// 网页的二进制数据
		outStream.close();
		inStream.close();
		return data;
	}

	public static String sendPost(HashMap<String, Object> params, String strUrl) {
		String result = null;
		DefaultHttpClient httpClient = null;
		try {
			HttpPost request = new HttpPost(strUrl);
			ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, Object> m : params.entrySet()) {
				// Values are sent via toString, so a null value throws NullPointerException, which
				// the catch turns into a null result.
				postData.add(new BasicNameValuePair(m.getKey(), m.getValue().toString()));
			}
			HttpEntity entityPara1 = new UrlEncodedFormEntity(postData, "UTF-8");
			request.setEntity(entityPara1);
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse != null) {
				// Any status other than 200 also yields null, so callers cannot tell a server
				// error from a network failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			}
		} catch (Exception e) {
			Log.d("HTTP", e.getMessage());
			e.printStackTrace();
		} finally {
			// 关闭本次请求的连接
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	public  static String[][] praseStr2StrArray(String str)
	{
		String[][] value = null;
		// Null, blank or trimmed input under 6 chars returns null. Example: [["ab";"c"],["d"]]
		// loses its first and last char, splits on commas into ["ab";"c"] and ["d"], each loses
		// its brackets and splits on semicolons, and each field loses its quotes, giving rows {ab,
		// c} and {d}.
		if(str==null||str.trim().equals("")||str.trim().length()<6)
		{
			return value;
		}
		String s = str.trim();
		String[] strs = s.substring(1,s.length()-1).split(",");
		if(strs.length>=1)
		{
			int jj =0;
			LinkedList<LinkedList<String>> ll = new LinkedList<LinkedList<String>>();
			for(String tmp:strs)
			{
				// Pieces shorter than 2 chars are skipped rather than kept as empty rows; a field
				// containing a comma or semicolon is split apart.
				if(tmp==null||tmp.trim().length()<2)
				{
					continue;
				}
				tmp = tmp.trim();

				String[] sstmp = tmp.substring(1,tmp.length()-1).split(";");
				if(sstmp.length>jj)jj = sstmp.length;
				LinkedList<String> l = new LinkedList<String>();
				for(String stmp:sstmp)
				{
					if(stmp==null||stmp.trim().length()<2)
					{
						l.add("");
					}
					else
					{
						stmp = stmp.trim();
						stmp = stmp.substring(1,stmp.length()-1);
						l.add(stmp);
					}
				}
				ll.add(l);
			}
			// jj is the widest row, but each row is then replaced by its own list's array, so the
			// result is jagged and rows keep their own lengths.
			value = new String[ll.size()][jj];
			int i = 0;
			for(LinkedList<String> l:ll)
			{
				value[i++] = l.toArray(new String[l.size()]);
			}
		}
		return value;
	}
}
