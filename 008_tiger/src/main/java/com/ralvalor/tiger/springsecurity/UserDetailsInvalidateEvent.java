/*
 * Announces that one or more users were reset or disabled, holding their names and an optional
 * message. The name array itself is passed as the event source.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.context.PlatformEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Title:UserDetailsInvalidateEvent<br>
 * Description:用户被重置或禁用事件<br>
 */
public class UserDetailsInvalidateEvent extends PlatformEvent
{
    private static final long serialVersionUID = 1L;
    private String[] username = null;
    private String message = null;
    
    public UserDetailsInvalidateEvent(String... username){
        super(username);
        this.username = username;
    }
    
    /**
     * The message comes first because the varargs names must be the last parameter.
     */
    public UserDetailsInvalidateEvent(String message, String... username){
        this(username);
        this.message = message;
    }
    
    /**
     * @return the username
     */
    public String[] getUserName() {
        return username;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String toString(){
        // The names are joined with no separator, since StringUtils.join given only an array uses
        // none.
        return new StringBuffer("用户{").append(StringUtils.join(username)).append("}被重置或禁用事件。").toString();
    }
}
