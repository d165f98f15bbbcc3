/*
 * Unchecked base exception for platform errors, so callers need not declare it; it can carry a
 * cause.
 */
package com.ralvalor.tiger.core;

/**
 * 平台运行时异常
 */
public class PlatformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
