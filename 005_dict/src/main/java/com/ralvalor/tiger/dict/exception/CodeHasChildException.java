/*
 * Unchecked error for removing a code that still has children. The message names the code, or
 * root.code when a root is given.
 */
package com.ralvalor.tiger.dict.exception;

public class CodeHasChildException extends CodeException
{
    private static final long serialVersionUID = 1L;

    public CodeHasChildException(String code)
    {
        super("Code '" + code + "' has child.");
    }

    public CodeHasChildException(String root, String code)
    {
        super("Code '" + root + "." + code + "' has child.");
    }
}
