/*
 * Announces that privileges changed for one or more users, passing their name array as the event
 * source. No constructor takes a message; it is supplied afterwards through setMessage.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.context.PlatformEvent;

import org.apache.commons.lang.StringUtils;

public class UserPrivilegesChangeEvent extends PlatformEvent
{
    private static final long serialVersionUID = 1L;
    private String[] username = null;
    private String message = null;
    
    public UserPrivilegesChangeEvent(String... username){
        super(username);
        this.username = username;
    }
    
    public String[] getUsername() {
        return username;
    }

    public String getMessage()
    {
        return message;
    }
    /**
     * The only way to attach a message to this event; until called, getMessage returns null.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public String toString(){
        // The names are joined with no separator.
        return new StringBuffer("用户{").append(StringUtils.join(username)).append("}权限发生变更事件。").toString();
    }
    
}
