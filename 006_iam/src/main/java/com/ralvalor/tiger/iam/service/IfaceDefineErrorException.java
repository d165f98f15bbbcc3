/*
 * Unchecked exception for a faulty interface definition. Because it extends
 * IllegalArgumentException, throwers need no throws clause. Its constructors pass the message and
 * cause straight to the parent.
 */
package com.ralvalor.tiger.iam.service;

public class IfaceDefineErrorException extends IllegalArgumentException {

	private static final long serialVersionUID = -5313685592247597213L;
	
    public IfaceDefineErrorException() {
        super();
    }

    public IfaceDefineErrorException(String s) {
        super(s);
    }

    public IfaceDefineErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public IfaceDefineErrorException(Throwable cause) {
        super(cause);
    }

}
