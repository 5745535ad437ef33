/*
 * Reads a stream to its end in 4 KB chunks, closes it and returns all the bytes. Read errors pass
 * to the caller.
 */
package com.telvilin.xidada.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {
	/** 读出流中全部字节 */
	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		inStream.close();
		return out.toByteArray();
	}
}
