package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;

import java.io.Serializable;
import java.util.Collection;

/**
 * <p>Title: 角色表管理</p>
 */
public interface RoleManager extends BaseManager<Role> {
	
	/**
	 * 获取用户可以操作的所有角色<br />
	 * @param userId 用户ID
	 * @param pageNo 页码
	 * @param pageSize 每页的实体数量
	 * @param conditions 补充条件
	 * @return
	 */
	Pagination<Role> searchGrantRoles(Serializable userId, int pageNo, int pageSize, Condition ... conditions);

	/**
	 * 更新角色下的用户信息匹配
	 * @param roleId
	 * @param userIds
	 * @param moreIds
	 * @return
	 */
	int updateRoleUsers(Serializable roleId, Serializable[] userIds, Serializable ...moreIds);

	/**
	 * 更新角色下的组信息匹配
	 * @param roleId
	 * @param groupIds
	 * @param moreIds
	 * @return
	 */
	int updateRoleGroups(Serializable roleId, Serializable[] groupIds, Serializable ...moreIds);

	/**
	 * Deletes every role id given and returns an int count.
	 */
	int deleteRoleById(Serializable ... roleId);

	/**
	 * Looks up a single role by its name.
	 */
	Role getRolesByRoleName(String roleName);

	/**
	 * 获取角色下的所有组
	 * @param roleId
	 * @return
	 */
	Collection<Group> getRoleGroups(Serializable roleId);

	/**
	 * 获取角色下的所有用户
	 * @param roleId
	 * @return
	 */
	Collection<User> getRoleUsers(Serializable roleId);

	/**
	 * 获取角色的可授权群组信息
	 * @param roleId
	 * @return
	 */
	Collection<Group> getGrantRoleGroups(Serializable roleId);

	/**
	 * 获取角色的可授权用户信息
	 * @param roleId
	 * @return
	 */
	Collection<User> getGrantRoleUsers(Serializable roleId);

	/**
	 * verification the role if has the user.
	 */
	boolean searchCheck(String roleId);

	/**
	 * save the role & its group.
	 */
	void updateRole(Role e);

	/**
	 * search all the login name contains the role.
	 */
	Collection<Serializable> searchRoleUserIdByGroups(Serializable roleId);

}
