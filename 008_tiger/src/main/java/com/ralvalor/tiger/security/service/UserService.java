package com.ralvalor.tiger.security.service;

import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;

import java.io.Serializable;
import java.util.Collection;

/**
 * 用户服务。
 */
public interface UserService extends PublicBean{
    
    /**
     * 获取用户。
     */
    User findUserById( Serializable userId);
    
    /**
     * 获取用户。
     */
    User findUserByUsername( String username);
    
    /**
     * 增加用户包括角色。
     * @param user 用户
     * @param addRoleNames 增加角色Names
     */
    User addUserContactRole( User user, String... addRoleNames) ;
    
    /**
     * 更新用户信息包括基本信息
     * @param user 
     */
    void updateUser(User user);
    
    /**
     * 增加用户包括部门。
     * @param user 用户
     * @param addGroupIds 增加部门Ids
     */
    User addUserContactGroup( User user, Serializable... addGroupIds) ;
    
    /**
     * 更新用户角色。
     * @param userId 用户
     * @param addRoleIds 添加角色
     * @param removeRoleIds 可移除角色
     */
    void updateUserRole( Serializable userId, Serializable[] addRoleIds, Serializable... removeRoleIds);
    
    /**
     * 更新用户部门。
     * @param userId 用户
     * @param addGroupIds 添加部门
     * @param removeGroupIds 可移除部门
     */
    void updateUserGroup( Serializable userId, Serializable[] addGroupIds, Serializable... removeGroupIds);
    
    /**
     * 更新用户角色。
     * @param userId 用户
     * @param addRoleIds 添加角色
     * @param removeRoleIds 可移除角色
     */
    void updateGrantUserRole( Serializable userId, Serializable[] addRoleIds, Serializable... removeRoleIds);
    
    /**
     * 更新用户部门。
     * @param userId 用户
     * @param addGroupIds 添加部门
     * @param removeGroupIds 可移除部门
     */
    void updateGrantUserGroup( Serializable userId, Serializable[] addGroupIds, Serializable... removeGroupIds);
    
    /**
     * 激活用户。
     * @param userId
     */
    boolean execEnabledUser( Serializable userId);
    
    /**
     * 注销用户。
     * @param userId
     */
    boolean execDisabledUser( Serializable userId);
    
    /**
     * 检索用户。
     */
    Collection<User> findUserByConditions( Condition... conditions);
    
    /**
     * 统计搜索用户。
     */
    int findUserCountByConditions(Condition... conditions);
    
    /**
     * 修改用户密码到默认密码。
     */
    boolean updateToDefaultPassword( Serializable userId);
    
    /**
     * 获取默认密码。
     */
    String getDefaultPassword();
    
    /**
     * 分页检索用户。
     */
    Pagination<User> findAll( int page, int size, Condition... conditions);
    
    /**
     * 检索授权角色。这将包括自身拥有的角色和通过部门授权的角色。
     */
    Collection<Role> searchAllGrantUserRoles( Serializable userId);
    
    /**
     * 修改用户和角色信息。
     * @param user
     * @param addRoleIds
     * @param removeRoleIds
     */
    void updateUserAndRoles(User user, Serializable[] addRoleIds, Serializable... removeRoleIds);
    
    /**
     * 修改Security密码。
     * @param userId 用户ID
     * @param oldPassword 原始密码
     * @param newPassword 新密码
     */
    boolean modifyPassword(Serializable userId, String oldPassword, String newPassword);
    
    /**
     * 验证原始密码是否正确。
     * @param sourcePassword 原始密码
     * @param inputPassword 输入用于比对的密码
     */
    boolean verifyPassword(String sourcePassword, String inputPassword);
    
    /**
     * 检索用户。
     * @param rolename 角色名称 
     */
    Collection<User> searchUsersByRoleName(String  rolename);
    
}
