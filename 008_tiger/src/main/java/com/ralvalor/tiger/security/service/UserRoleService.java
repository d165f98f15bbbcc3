/*
 * Declares one lookup that returns the role names a user holds.
 */
package com.ralvalor.tiger.security.service;

import java.io.Serializable;
import java.util.Collection;

public interface UserRoleService {
    
    /**
     * 获取指定用户拥有的角色。
     */
    Collection<String> getUserRoles( Serializable userId);
}
