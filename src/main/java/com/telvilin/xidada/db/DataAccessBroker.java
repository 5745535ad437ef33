/*
 * Prepares and opens the app's SQLite database. initDB copies the database from a zipped raw
 * resource into the fixed databases path when that file is missing, at most once per process. dbW
 * and dbR then open that file directly, read-write or read-only, and cache each handle until
 * close. The SQLiteOpenHelper callbacks only manage the android_metadata table. initDB should run
 * before dbW or dbR, because opening a missing file fails.
 */
package com.telvilin.xidada.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telvilin.xidada.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class DataAccessBroker extends SQLiteOpenHelper {
	
	private Context ctx;

	private static final int DATABASE_VERSION = 1;
	private static final String APP_PATH="/data/data/com.telvilin.xidada";
	private static final String DATABASE_PATH = APP_PATH+"/databases/";
	private static final String DATABASE_FULL_PATH = APP_PATH+"/databases/ybx.sqlite";

	private static final String DATABASE_NAME = "ybx.sqlite";
	/**
	 * Static and guarded by the synchronized initDB; it becomes true only after a copy attempt, so
	 * while the file exists each call just checks for it again.
	 */
	private static boolean isInit = false;
	private SQLiteDatabase _dbW = null;
	private SQLiteDatabase _dbR = null;
	
	public DataAccessBroker(Context ctx){
		super(ctx,DATABASE_NAME, null,DATABASE_VERSION);
		this.ctx = ctx;
	}
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists android_metadata (locale TEXT DEFAULT 'en_US');");
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
		    // An upgrade drops android_metadata and rebuilds it through onCreate; exceptions are
		    // logged instead of thrown.
		    db.execSQL("DROP TABLE if exists android_metadata");
		    onCreate(db);
		}catch(Exception ex){ 
			Log.d("DB",ex.getMessage());
		}
	}  	
	  
    public static EntityBase createEntityBase(String TypeName){
   	 return null;   	 
    } 
   
	public static synchronized void initDB(Context ctx) {
		if (!isInit) {
			File file = new File(DATABASE_FULL_PATH);
			if (!file.exists()) {
				// 创建目录
				File dir = new File(APP_PATH);
				if (!dir.exists())
					dir.mkdir();
				//创建目录
				dir = new File(DATABASE_PATH);
				if (!dir.exists())
					dir.mkdir();
				
				InputStream is = null;
				OutputStream os = null;
				byte[] buffer = new byte[1024];
				try {
					OutputStream fos = new FileOutputStream(DATABASE_FULL_PATH);
					is = ctx.getResources().openRawResource(R.raw.ybx);
					os = new BufferedOutputStream(fos);
					
					// 资源文件是zip压缩包，解压第一个条目写入数据库文件
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
					// Positions the stream at the data of the first zip entry; any later entries
					// are never read.
					zis.getNextEntry();
					BufferedInputStream bis = new BufferedInputStream(zis);
					int count;
					// Copies in 1024-byte chunks until read returns -1 at the end of the entry.
					while (-1 != (count = bis.read(buffer)))
						os.write(buffer, 0, count);
					os.flush();
					os.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// 解压失败：删除不完整的数据库文件，下次启动重新复制
					file.delete();
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.flush();
							os.close();
						}
					} catch (IOException e) {						
					}
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {						
					}
				}
				// Set even when the copy failed, so a failed copy is not retried until the process
				// starts again.
				isInit = true;
			}
		}
	}
	
	/**
	 * Closes the helper's own database and both cached handles, then clears them so the next dbW
	 * or dbR call opens a fresh one.
	 */
	public synchronized void close(){
		super.close();
		if(_dbW!=null) _dbW.close();
		if(_dbR!=null) _dbR.close();
		_dbR = null;
		_dbW = null;
	}

	public synchronized SQLiteDatabase dbW(){
		if(_dbW==null){
			try{				
			   // Opens the file path directly rather than through getWritableDatabase, so onCreate
			   // and onUpgrade never run for this handle.
			   _dbW = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			}catch(Exception ex){ 
				// On failure the error is logged and null is returned, so callers must check the
				// result.
				Log.d("DB",ex.getMessage());
			}
		}
		return this._dbW;
	}	
	public SQLiteDatabase dbR(){
		if(this._dbR==null){
		   // Unlike dbW, an open failure here is not caught and reaches the caller.
		   _dbR = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
		}
		return _dbR;
	}	
	public Context getCtx(){
		return this.ctx;
	}	
}
