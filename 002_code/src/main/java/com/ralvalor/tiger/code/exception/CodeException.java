/*
 * Unchecked base exception for the code module, so callers need not declare it; each constructor
 * forwards to RuntimeException.
 */
package com.ralvalor.tiger.code.exception;

public class CodeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CodeException() {
        super();
    }

    public CodeException( String msg) {
        super(msg);
    }

    public CodeException( String msg, Throwable th ) {
        super( msg, th );
    }
}
