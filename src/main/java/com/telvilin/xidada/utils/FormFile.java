package com.telvilin.xidada.utils;

import java.io.File;

/**
 * 上传的文件：文件、表单字段名和内容类型
 */
public class FormFile {
	private final File file;
	private final String name;
	private final String contentType;

	public FormFile(File file, String name, String contentType) {
		this.file = file;
		this.name = name;
		this.contentType = contentType;
	}
}
