package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.Credit;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;

import java.io.Serializable;
import java.util.Collection;

/**
 * 用户对象
 *
 */
public interface UserDao extends BaseDao<User>{
    /**
     * 通过登录账号名称查找账号
     * @param userName
     * @return
     */
    User searchByUserName(String userName);
    /**
     * 根据操作员唯一凭证查询用户信息
     * @param credentials 操作员凭证
     * @return 用户对象
     */
    User getOperatorByCredentials(String credentials);
    /**
     * 根据CreditId查询用户信息
     * @param creditId
     * @return
     */
    User getOperatorByCreditId(String creditId);
    /**
     * 执行操作员绑定凭证
     * 如果凭证已经绑定被其他用户使用，抛出异常，否则，把凭证绑定到用户id上
     * @param userId 用户ID
     * @param operatorCredentials 操作员凭证字符串
     */
    void execBindOperatorCredentials(Long userId, String operatorCredentials);
    
    /**
     * 执行操作员绑定Credit
     * 如果凭证已经绑定被其他用户使用，抛出异常，否则，把凭证绑定到 用户id 上
     * @param userId 用户ID
     * @param credit
     * @return result
     */
    String execBindOperatorCreditId(Long userId, Credit credit);
	
	/**
	 * 查询指定用户的所有角色信息
	 * @param userId
	 * @return
	 */
	Collection<String> searchAllUserRoles(Serializable userId);
	/**
	 * 查询用户特权角色
	 * @param userId
	 * @return
	 */
	Collection<String> searchUserRoles(Serializable userId);
	/**
	 * 查询用户组被授予的角色信息
	 * @param userId
	 * @return
	 */
	Collection<String> searchUserRoleByGroups(Serializable userId);
	/**
	 * 获取用户被授予组的所有角色IDs
	 * @param userId 用户ID
	 * @return 角色id集合
	 */
	Collection<Long> searchGrantUserRoleByGroups(Serializable userId);
	
	/**
	 * 获取用户组所授予用户的角色对象
	 * @param userId 用户ID
	 * @return 角色对象列表
	 */
	Collection<Role> getGrantUserRoleByGroups(Serializable userId);
	/**
	 * 判断当前用户是否为系统管理员角色
	 * @param user
	 * @return
	 */
	boolean isAdministrator(User user);
	/**
	 * 判断用户是否为内容管理员，判断角色方法如下
	 * <ul>
	 * <li>分配角色匹配系统管理员建筑、名称、角色标识符号</li>
	 * <li>角色组分配匹配系统管理员建筑、名称、角色标识符号</li>
	 * </ul>
	 * @param user 用户对象
	 * @return
	 */
	boolean isSystemManager(User user);
	/**
	 * 角色是否为 管理员角色或管理员角色
	 * @param user
	 * @return
	 */
	boolean isManager(User user);
}
