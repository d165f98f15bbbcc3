/*
 * Signals that the system menu as a whole changed, carrying an optional message and no menu or
 * user id.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.context.PlatformEvent;

/**
 * Title:SystemMenuChangeEvent<br>
 * Description:系统菜单发生变更事件<br>
 */
public class SystemMenuChangeEvent extends PlatformEvent
{
    private static final long serialVersionUID = 1L;
    private String message = null;
    
    /**
     * Passes an empty string as the source because this event names no particular menu.
     */
    public SystemMenuChangeEvent() {
        super("");
    }
    
    public SystemMenuChangeEvent(String message){
        this();
        this.message = message ;
    }
    

    public String getMessage()
    {
        return message;
    }
    
    /**
     * The text is fixed and leaves out the message.
     */
    public String toString(){
        return new StringBuffer("系统菜单发生变更事件。").toString();
    }
    
}
