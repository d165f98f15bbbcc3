/*
 * Announces that a role's privileges changed, carrying the role name and an optional message. The
 * role name is also handed to the superclass as the event source.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.context.PlatformEvent;

/**
 * Title:RolePrivilegesChangeEvent<br>
 * Description:当角色权限发生变更时产生的权限变更事件<br>
 */
public class RolePrivilegesChangeEvent extends PlatformEvent
{
    private static final long serialVersionUID = 1L;
    private String rolename = null;
    private String message = null;
    
    public RolePrivilegesChangeEvent(String rolename){
        super(rolename);
        this.rolename = rolename;
    }
    
    
    /**
     * Delegates to the one-argument constructor so the role name is set the same way, then adds
     * the message; with the other constructor the message stays null.
     */
    public RolePrivilegesChangeEvent(String rolename, String message){
        this(rolename);
        this.message = message;
    }
    
    public String getRoleName(){
        return rolename;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String toString(){
        return new StringBuffer("角色{").append(rolename).append("}权限发生变更事件。").toString();
    }
}
