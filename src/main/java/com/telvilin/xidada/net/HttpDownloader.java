/*
 * Background thread that downloads the app package to external storage and reports to a Handler.
 * After start(), run() calls downFile only when not ISPC and the network is available, then always
 * sends one message with what 7 whose Bundle flag downVersion is true only when downFile returned
 * 1.
 */
package com.telvilin.xidada.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 网络文件下载相关操作工具类
 *
 */
public class HttpDownloader extends Thread
{
	/**
	 * Computed once at class load from external storage, so the target directory is fixed for the
	 * process; the same FILE_NAME is replaced on each download.
	 */
	public static String NEW_VERSION_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
	public static String FILE_NAME = "XDD.apk";
	
	private Handler handle = null;
	private Context context = null;
	private ProgressDialog progressDialog = null;
	private String urlStr;
	public HttpDownloader(Handler hander, Context context
			, ProgressDialog progressDialog, String urlStr)
	{
		super();
		this.handle = hander;
		this.context = context;
		this.progressDialog = progressDialog;
		this.urlStr = urlStr;
	}
	
	@Override
	public void run()
	{
		super.run();
	    Bundle b = new Bundle();
	    Message message = this.handle.obtainMessage();
	    message.what = 7;
	    boolean res = false;
	    try {
	    	if (!SystemInfoUtil.ISPC && NetworkService.isNetworkAvailable(context)){
		    	int result = downFile(urlStr, NEW_VERSION_PATH, FILE_NAME, progressDialog);
		    	if (result == -1){
		    		res = false;
		    	}else if (result == 0){
		    		res = false;
		    	}else if (result == 1){
		    		res = true;
		    	}
	    	}
	    } catch (Exception e) {
	    	res = false;
		} finally{
			Log.d("TEST", "Finally");
			b.putBoolean("downVersion", res);
		    message.setData(b);
		    this.handle.sendMessage(message);
		}
	}
	
	 /**
     * 根据url从网络上下载文件到SD卡
     * @param urlStr    url
     * @param path      文件存放路径
     * @param fileName  文件名称
     * @return -1 失败
     *          0 下载文件为空
     *          1 成功
     */
    public int downFile(String urlStr, String path,
                               String fileName, ProgressDialog progressDialog) {
        InputStream inputStream = null;
        HttpURLConnection urlConn = null;
        File resultFile = null;
        int res = 1;
        try {  
            FileUtil fileUtils = new FileUtil();  
            // Any earlier copy is deleted before connecting, so a leftover file from a previous
            // run is not taken for this download.
            if (fileUtils.isFileExist(fileName, path)) {
                fileUtils.deleteFile(fileName, path);
            } 
            urlConn = HttpUtil.getDownloadConnection(urlStr);
			// getContentLength returns -1 when the length is unknown; write2SDFromInput receives
			// it as is.
			long len = urlConn.getContentLength();
			inputStream = urlConn.getInputStream();  
         
            resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream, len, progressDialog); 
            // Returning 0 here still runs the finally block, so the stream and connection are
            // closed on every path.
            if (null == resultFile ){
                return 0;
            }else if (resultFile.length() < 1){
                return 0;
            }
        } catch (Exception e) {  
            res = -1;  
            e.printStackTrace();  
        } finally {  
            try{
                // If the connection failed before inputStream was assigned, this close throws
                // NullPointerException, which the catch absorbs.
                inputStream.close();  
            } catch (Exception e){    
                e.printStackTrace();  
            }
            if (null != urlConn){
	            try{
	                urlConn.disconnect(); 
	            } catch (Exception e){    
	                
	            }
            }
        }  
        return res;
    }
}
