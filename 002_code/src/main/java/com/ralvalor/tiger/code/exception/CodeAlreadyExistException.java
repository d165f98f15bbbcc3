/*
 * Exception type extending the module's CodeException, with no-arg, message and message-plus-cause
 * constructors that pass straight to the parent.
 */
package com.ralvalor.tiger.code.exception;

public class CodeAlreadyExistException extends CodeException {
	private static final long serialVersionUID = 1L;

	public CodeAlreadyExistException() {
        super();
    }

    public CodeAlreadyExistException(String msg) {
        super(msg);
    }

    public CodeAlreadyExistException(String msg, Throwable th) {
        super(msg, th);
    }
}
