package com.ralvalor.tiger.security;

import com.ralvalor.tiger.core.PlatformException;

/**
 * Abstract Exception. Generally, we use a subclass of this exception, not
 * direct use this class.
 */
public abstract class MisException extends PlatformException {
    private static final long serialVersionUID = 1L;

    /**
     * Simple Constructor. This constructor should only used by subclass.
     * 
     * @param msg
     *            error message.
     */
    public MisException(String msg) {
        super(msg);
    }

    /**
     * Constructor with a nested exception.
     * 
     * @param msg
     *            error message.
     * @param t
     *            a nested exception.
     */
    public MisException(String msg, Throwable t) {
        super(msg, t);
    }
}
