/*
 * Serializable bean describing one uploaded file through four fields, with no behavior beyond
 * getters and setters.
 */
package com.ralvalor.tiger.upload.po;

import java.io.Serializable;

/**
 * 上传的文件：上传根目录下的路径、原文件名、扩展名及大小
 */
public class FileObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private String realName;

	private String fileType;

	/**
	 * A long, so sizes beyond 2 GB fit; it stays 0 until set.
	 */
	private long fileSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
