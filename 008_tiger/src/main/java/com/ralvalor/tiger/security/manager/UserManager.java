package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.entity.UserProp;

import java.io.Serializable;
import java.util.Collection;

/**
 * <p>Title: 用户表管理</p>
 */
public interface UserManager extends BaseManager<User> {

	/**
	 * 添加此用户信息
	 * 
	 * @param user
	 *            此用户对象
	 * @param userProps
	 *            用户扩展属性
	 * @return 此用户对象
	 */
	User addUser(User user, UserProp ... userProps);

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 * @param userProps
	 */
	void updateUser(User user, UserProp ... userProps);

	/**
	 * 根据ＩＤ删除此用户信息
	 * 
	 * @param ids
	 *            用户的ID
	 * @return 删除的数量
	 */
	int deleteUserByIds(Serializable... ids);

	/**
	 * 根据此用户ID,获取此用户的所有角色名
	 * 
	 * @param userId
	 *            此用户的ID
	 * @return 此用户的所有角色名
	 */
	Collection<String> searchAllUserRoles(Serializable userId);

	/**
	 * 为指定用户添加或者更新角色
	 * 
	 * @param userId
	 *            此用户的ID
	 * @param roles
	 *            此角色的ID
	 */
	int updateUserRoles(Serializable userId, Serializable[] roles, Serializable ... _roles);

	/**
	 * 为指定用户添加或者更新角色
	 * 
	 * @param userId
	 *            此用户的ID
	 * @param roleName
	 *            此角色的Code
	 */
	int updateUserRolesByName(Serializable userId, Serializable[] roleName, Serializable ... _roleName);

	/**
	 * 为指定用户添加或者更新授权角色
	 * 
	 * @param userId
	 *            此用户的ID
	 * @param roles
	 *            此角色的ID
	 */
	int updateGrantUserRoles(Serializable userId, Serializable[] roles, Serializable ... _roles);

	/**
	 * 更新用户界面风格
	 */
	void updateUserStyle(Serializable id, String style);

	/**
	 * 为指定用户添加或者更新组
	 * 
	 * @param userId
	 *            此用户ID
	 * @param roles
	 *            组ID
	 */
	int updateUserGroups(Serializable userId, Serializable[] roles, Serializable ... _roles);

	/**
	 * 为指定用户添加或者更新授权组
	 * 
	 * @param userId
	 *            此用户ID
	 * @param roles
	 *            组ID
	 */
	int updateGrantUserGroups(Serializable userId, Serializable[] roles, Serializable ... _roles);

	/**
	 * 根据用户ID更新相应的用户密码
	 * 
	 * @param userId
	 *            此用户ID
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 * @return 如果更新成功将返回true,否则将返回false
	 */
	boolean updateUserPassword(Serializable userId, String oldPassword, String newPassword);

	/**
	 * 将用户密码重置为默认密码
	 */
	boolean updateToDefaultPassword(Serializable userId);

	/**
	 * 根据此用户的名字，获取用户的所有角色信息
	 * 
	 * @param userName
	 *            用户的名字
	 * @return 所有的角色信息
	 */
	Collection<String> searchUserRoles(String userName);
	
	/**
	 * 根据指定角色获取用户列表
	 */
	Collection<User> searchUsersByRoleName(String roleName);

	/**
	 * 获取用户通过其组必须继承的角色列表
	 * @param userId
	 */
	Collection<String> searchUserRoleByGroups(Serializable userId);

	/**
	 * 获取用户通过其组可授权的角色列表
	 * @param userId
	 */
	Collection<Long> searchGrantUserRoleByGroups(Serializable userId);

	/**
	 * 获取用户所有可授权的角色，包括用户组下可以继承的角色
	 * @param userId
	 * @return
	 */
	Collection<Role> searchAllGrantUserRoles(Serializable userId);

	/**
	 * 获取用户所属的组
	 * @param userId
	 * @return
	 */
	Collection<Group> getUserGroups(Serializable userId);

	/**
	 * 获取用户可授权的组
	 * @param userId
	 * @return
	 */
	Collection<Group> getGrantUserGroups(Serializable userId);

	/**
	 * 获取用户所属的角色
	 * @param userId
	 * @return
	 */
	Collection<Role> getUserRoles(Serializable userId);

	/**
	 * 获取用户可授权的角色
	 * @param userId
	 * @return
	 */
	Collection<Role> getGrantUserRoles(Serializable userId);
	
	/**
	 * 验证此用户的密码
	 * 
	 * @param user
	 *            用户对象
	 * @param password
	 *            此用户的密码
	 * @return 如果验证通过返回true,否则为false
	 */
	boolean verifyPassword(User user, String password);

	/**
	 * 根据登录用户名查找用户
	 */
	User findUserByUsername(String username);
	
	/**
	 * 是否为默认密码
	 * @param password
	 * @return
	 */
	boolean isDefaultPassword(String password);
	
	/**
	 * 取得默认密码
	 * @return
	 */
	String getDefaultPassword();
	
	/**
	 * 根据用户取得该用户的扩展属性
	 * @param user
	 * @return
	 */
	Collection<UserProp> getUserPropByUser(User user);

}
