/*
 * Signals that an organization type cannot be deleted; one constructor takes a message, the other
 * also keeps the causing throwable.
 */
package com.ralvalor.tiger.org;

import com.ralvalor.tiger.core.PlatformException;

/**
 * 用来表明不能删除的情况
 */
public class CannotDeleteOrgTypeException extends PlatformException {
    private static final long serialVersionUID = 1L;

    public CannotDeleteOrgTypeException(String msg) {
        super(msg);
    }

    public CannotDeleteOrgTypeException(String msg, Throwable th) {
        super(msg, th);
    }

}
