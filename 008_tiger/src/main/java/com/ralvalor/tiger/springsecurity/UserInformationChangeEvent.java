/*
 * Announces that a user's basic information changed, carrying the username and an optional
 * message. The username is also passed as the event source.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.context.PlatformEvent;

public class UserInformationChangeEvent extends PlatformEvent
{
    private static final long serialVersionUID = 1L;
    private String username = null;
    private String message = null;
    
    public UserInformationChangeEvent(String username){
        super(username);
        this.username = username;
    }
    
    /**
     * Sets the name through the one-argument constructor, then the message.
     */
    public UserInformationChangeEvent(String username, String message){
        this(username);
        this.message = message;
    }
    
    /**
     * @return the username
     */
    public String getUserName() {
        return username;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String toString(){
        // The text wraps the username only; the message is not included.
        return new StringBuffer("用户{").append(username).append("}基本信息发送变更事件。").toString();
    }
}
