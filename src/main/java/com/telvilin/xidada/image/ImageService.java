/*
 * Fetches images over HTTP on a background thread and saves bitmaps to storage. getImage opens the
 * connection, reads the whole body, decodes it and reports back through the caller's Handler with
 * R.id.http_ok carrying the Bitmap in obj, or with R.id.http_error. saveBitmapToSDCard writes a
 * bitmap as a JPEG file under a given directory.
 */
package com.telvilin.xidada.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.telvilin.xidada.R;
import com.telvilin.xidada.utils.StreamTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageService {
	/**
	 * Returns at once; the result arrives later as a message handled on the handler's own thread.
	 */
	public static void getImage(final String path,final Handler handler){
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("POST");
					Message msg = new Message();
					if(conn.getResponseCode()==200){
						InputStream inStream = conn.getInputStream();
						byte[] data = StreamTool.read(inStream);
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// decodeByteArray returns null for bytes it cannot decode, such as a
						// non-image body served with status 200.
						if(bitmap==null){
							msg.what = R.id.http_error;
						}else{
							msg.obj = bitmap;
							msg.what = R.id.http_ok;
						}
					}else{
						msg.what = R.id.http_error;
					}
					handler.sendMessage(msg);
				}catch (Exception e) {
					handler.sendEmptyMessage(R.id.http_error);
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}
    public static void saveBitmapToSDCard(Bitmap bmp, String dirPath, String fileName) {
       File dir = new File(dirPath);
       dir.mkdirs();
       File pic = new File(dirPath, fileName); //指定文件名及路径
       OutputStream os = null;
       try {
           os = new FileOutputStream(pic);
           // Quality 100 is the highest JPEG setting; FileOutputStream overwrites any existing
           // file of that name.
           bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } finally {
           try {
               if (os != null) {
                   os.close();
               }
           } catch (IOException e) {
               e.printStackTrace();
           }
       }
   }
}
