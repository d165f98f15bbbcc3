/*
 * Unchecked error carrying a message that names the id of the missing entry.
 */
package com.ralvalor.tiger.dict.exception;

public class DictNotFoundException extends CodeException
{
    private static final long serialVersionUID = 1L;

    public DictNotFoundException(String codeId)
    {
        super("Code id '" + codeId + "' not found.");
    }
}
