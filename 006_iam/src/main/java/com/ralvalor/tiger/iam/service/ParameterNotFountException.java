/*
 * Unchecked exception for a parameter that cannot be found. It extends IllegalArgumentException,
 * and it offers message-only and message-with-cause constructors besides the empty one.
 */
package com.ralvalor.tiger.iam.service;

public class ParameterNotFountException extends IllegalArgumentException {

	private static final long serialVersionUID = -5313685592247597213L;
	
    public ParameterNotFountException() {
        super();
    }

    public ParameterNotFountException(String s) {
        super(s);
    }

    public ParameterNotFountException(String message, Throwable cause) {
        super(message, cause);
    }

}
