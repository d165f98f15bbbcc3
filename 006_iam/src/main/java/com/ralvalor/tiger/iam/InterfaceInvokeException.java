/*
 * Checked exception for a failed interface call, built from a message, a cause or both, so callers
 * must catch or declare it.
 */
package com.ralvalor.tiger.iam;

/**
 * 接口调用失败
 */
public class InterfaceInvokeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InterfaceInvokeException(String message) {
		super(message);
	}

	public InterfaceInvokeException(Throwable cause) {
		super(cause);
	}

	public InterfaceInvokeException(String message, Throwable cause) {
		super(message, cause);
	}
}
