/*
 * Signals that an organization type cannot be modified or deleted; one constructor takes a
 * message, the other also keeps the cause.
 */
package com.ralvalor.tiger.org;

import com.ralvalor.tiger.core.PlatformException;

/**
 * 用来表明不能修改/删除的情况
 */
public class CannotModifyOrgTypeException extends PlatformException {
    private static final long serialVersionUID = 1L;

    public CannotModifyOrgTypeException(String msg) {
        super(msg);
    }

    public CannotModifyOrgTypeException(String msg, Throwable th) {
        super(msg, th);
    }

}
