/*
 * Code exception built from an id: "7" gives "Code id '7' not found."
 */
package com.ralvalor.tiger.code.exception;

public class CodeNotFoundException extends CodeException {
	private static final long serialVersionUID = 1L;

	
	public CodeNotFoundException( String codeId)
    {
        super( "Code id '" + codeId + "' not found." );
    }
}
