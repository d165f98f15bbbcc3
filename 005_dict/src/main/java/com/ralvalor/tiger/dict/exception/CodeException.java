/*
 * Unchecked base type for the dictionary errors, so the subclasses need no throws clause and can
 * be caught together.
 */
package com.ralvalor.tiger.dict.exception;

public class CodeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CodeException()
    {

    }

    public CodeException(String msg)
    {
        super(msg);
    }

    public CodeException(String msg, Throwable th)
    {
        super(msg, th);
    }
}
