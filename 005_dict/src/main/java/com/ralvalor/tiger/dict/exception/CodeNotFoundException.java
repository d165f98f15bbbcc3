/*
 * Signals that a code id is absent, building the message from that id.
 */
package com.ralvalor.tiger.dict.exception;

/**
 * 代码未找到异常
 */
public class CodeNotFoundException extends CodeException{

	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	public CodeNotFoundException(String codeId) {
		super("Code id '" + codeId + "' not found.");
	}
}
