/*
 * Carries the id of a menu whose bound function privileges changed, plus an optional message, as a
 * platform event. The menu id also serves as the event source passed to the superclass, and
 * toString wraps that id in a fixed notice.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.context.PlatformEvent;

/**
 * 
 * Title:MenuItemPrivilegesUpdateEvent<br>
 * Description: 菜单绑定的功能权限变更事件<br>
 */
public class MenuItemPrivilegesUpdateEvent extends PlatformEvent
{
    private static final long serialVersionUID = 1L;
    private String menuId = null;
    private String message = null;
    
    public MenuItemPrivilegesUpdateEvent(String menuId){
        super(menuId);
        this.menuId = menuId;
    }
    
    public MenuItemPrivilegesUpdateEvent(String menuId, String message){
        this(menuId);
        this.message = message;
    }
    
    /**
     * Returns the menu id given at construction, not a menu object.
     */
    public String getMenuItem(){
        return menuId;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String toString(){
        return new StringBuffer("菜单{").append(menuId).append("}权限发生变更事件。").toString();
    }
}
