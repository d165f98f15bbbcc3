/*
 * Plain bean for one script run: both counts start at 0 and the message is null until set.
 */
package com.ralvalor.tiger.dbmanager.entity;

import java.io.Serializable;

/**
 * SQL脚本的执行结果：成功及失败的语句数，message为“success”或“failed:”加原因
 */
public class SqlExcuteResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	private int successCount;

	private int errorCount;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
}
