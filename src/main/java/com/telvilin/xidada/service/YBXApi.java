/*
 * Holds a lazily created shared instance and uploads the user's head image. The upload runs
 * DataUploader on a new background thread, passing it the logged-in user's id and the caller's
 * Handler.
 */
package com.telvilin.xidada.service;

import android.os.Handler;

import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.utils.DataUploader;

import java.io.File;

public class YBXApi {
	static YBXApi pcpApi =  null;
	public synchronized static YBXApi getInstance(){
		if(pcpApi== null){
			pcpApi = new YBXApi();
		}
		return pcpApi;		
	}

	public static void saveHead(File userHeadimage, final Handler handler) {
		final String path = ServerIP.UPHEADIMG;    //上传服务器的路径	      
		new Thread() {
			public void run() {
				try {
					// The logged-in user is read on the worker thread. Any exception, including
					// one from that read, is only printed.
					DataUploader.upload(path, CarpoolApplication.getInstance().getLoginUser().getUserId(), userHeadimage, handler);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			
			};
		}.start();
	
	}
}
