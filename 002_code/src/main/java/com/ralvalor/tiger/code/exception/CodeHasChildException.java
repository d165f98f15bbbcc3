/*
 * Code exception whose message names the code, optionally prefixed by its root and a dot: root
 * "A", code "B" gives "Code 'A.B' has child."
 */
package com.ralvalor.tiger.code.exception;

public class CodeHasChildException extends CodeException {
	private static final long serialVersionUID = 1L;

	public CodeHasChildException(String code) {
        super("Code '" + code + "' has child.");
    }
    
    public CodeHasChildException(String root, String code) {
        super("Code '" + root + "." + code + "' has child.");
    }

}
