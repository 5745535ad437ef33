/*
 * Checks, deletes and writes files under a given directory. write2SDFromInput creates the
 * directory, copies the stream in 4 KB chunks and drives an optional progress dialog. It returns
 * the file, or null on any failure.
 */
package com.telvilin.xidada.net;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件存取：目录dir下的文件fileName
 */
public class FileUtil {

	public boolean isFileExist(String fileName, String dir) {
		return new File(dir, fileName).exists();
	}

	public boolean deleteFile(String fileName, String dir) {
		return new File(dir, fileName).delete();
	}

	/**
	 * 把输入流写入文件，进度条按已写字节占length的百分比前进；失败返回null
	 */
	public File write2SDFromInput(String dir, String fileName, InputStream input, long length,
			ProgressDialog progressDialog) {
		File file = new File(dir, fileName);
		OutputStream output = null;
		try {
			new File(dir).mkdirs();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
				total += count;
				if (progressDialog != null && length > 0)
					progressDialog.setProgress((int) (total * 100 / length));
			}
			output.flush();
		} catch (Exception e) {
			file = null;
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
			}
		}
		return file;
	}
}
