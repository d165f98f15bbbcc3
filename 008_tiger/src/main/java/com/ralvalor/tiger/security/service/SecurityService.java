package com.ralvalor.tiger.security.service;

import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;

import java.io.Serializable;
import java.util.Collection;

/**
 * 提供了安全业务的查询和配置服务。
 */
public interface SecurityService extends PublicBean {
    
    /**
     * 获取指定角色所能操作的角色ID。
     * @param roleNames 角色名称
     * @param hasGrant {@code true} 包括存在授予关系的{@link Role}
     */
    Collection<Serializable> getCanOperatorRoleIds(  String[] roleNames, boolean hasGrant);
    
    /**
     * 获取指定角色所能操作的角色。
     * @param roles 角色
     * @param hasGrant {@code true} 包括存在授予关系的角色
     */
    Collection<TitleObject> getCanOperatorRoles( String[] roles, boolean hasGrant);
    
    /**
     * 获取指定用户所能操作的角色ID。
     * @param userId 用户ID
     * @param hasGrant {@code true} 包括存在授予关系的角色
     */
    Collection<Serializable> getCanOperatorRoleIds( Serializable userId, boolean hasGrant);
    
    /**
     * 获取指定用户所能操作的角色。
     * @param userId 用户ID
     * @param hasGrant {@code true} 包括存在授予关系的角色
     */
    Collection<TitleObject> getCanOperatorRoles( Serializable userId, boolean hasGrant);
    
    /**
     * 获取指定用户所能授予的角色ID。
     * @param userId 用户ID
     * @param hasGrant {@code true} 包括存在授予关系的角色
     */
    Collection<Serializable> getCanGrantRoleIds( Serializable userId, boolean hasGrant);
    
    /**
     * 获取指定用户所能授予的角色。
     * @param userId 用户ID
     * @param hasGrant {@code true} 包括存在授予关系的角色
     */
    Collection<TitleObject> getCanGrantRoles( Serializable userId, boolean hasGrant);
    
    /**
     * 获取指定角色。
     * @param roleIds 角色ID
     */
    Collection<Role> getRoleByIds(  Serializable... roleIds);
    
    /**
     * 获取用户。
     */
    User findUserById( Serializable userId);
    
    /**
     * 检索用户。
     * @param conditions 条件
     */
    Collection<User> findUserByConditions( Condition... conditions);
    
    /**
     * 检索用户数量。
     * @param conditions 条件
     */
    int findUserCountByConditions( Condition... conditions);
    
}
