/*
 * Unchecked error for a dictionary code that already exists; it adds nothing to CodeException but
 * its type.
 */
package com.ralvalor.tiger.dict.exception;

public class CodeAlreadyExistException extends CodeException
{

    private static final long serialVersionUID = 1L;

    public CodeAlreadyExistException()
    {

    }

    public CodeAlreadyExistException(String msg)
    {
        super(msg);
    }

    public CodeAlreadyExistException(String msg, Throwable th)
    {
        super(msg, th);
    }
}
