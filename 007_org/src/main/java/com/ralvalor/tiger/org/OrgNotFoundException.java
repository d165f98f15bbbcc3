/*
 * Raised when a cached organization lookup fails; the cache classes pass the missing parent id, as
 * text, as the message.
 */
package com.ralvalor.tiger.org;

import com.ralvalor.tiger.core.PlatformException;

/**
 * 找不到部门时候抛出的异常
 */
public class OrgNotFoundException extends PlatformException {
    private static final long serialVersionUID = 1L;

    public OrgNotFoundException(String msg) {
        super(msg);
    }

    public OrgNotFoundException(String msg, Throwable th) {
        super(msg, th);
    }
}
