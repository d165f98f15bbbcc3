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
 * 服务接口 - 组单位
 * 
 */
public interface GroupManager extends BaseManager<Group> {
	
	/**
	 * 获取用户所有可以操作的权限组<br />
	 * 需要委托授权的时候执行该事务
	 * @param userId 用户ID
	 * @param pageNo 页码
	 * @param pageSize 每页返回记录数
	 * @param conditions 额外的过滤条件
	 */
	Pagination<Group> searchGrantGroups(Serializable userId, int pageNo, int pageSize, Condition ... conditions);

	/**
	 * 更新组下的角色信息
	 * @param groupId 组ID
	 * @param roleIds 角色ID数组
	 * @param moreIds 更多的角色ID
	 * @return
	 */
	int updateGroupRoles(Serializable groupId, Serializable[] roleIds, Serializable ...moreIds);

	/**
	 * Same shape as updateGroupRoles, but for the grant roles of the group: the roles in this
	 * group that may be handed on to others.
	 */
	int updateGrantGroupRoles(Serializable groupId, Serializable[] roleIds, Serializable ...moreIds);

	/**
	 * 更新组下的用户信息
	 * @param groupId
	 * @param userIds 用户ID数组
	 * @param moreIds 更多的用户ID
	 * @return
	 */
	int updateGroupUsers(Serializable groupId, Serializable[] userIds, Serializable ...moreIds);

	/**
	 * 获取组下的所有用户信息
	 * @param groupId 组ID
	 * @return
	 */
	Collection<User> getGroupUsers(Serializable groupId);

	/**
	 * 获取组下的所有角色
	 * @param groupId 组ID
	 * @return
	 */
	Collection<Role> getGroupRoles(Serializable groupId);

	/**
	 * Users and roles linked to the group through its grant relation, not through ordinary
	 * membership.
	 */
	Collection<User> getGrantGroupUsers(Serializable groupId);

	Collection<Role> getGrantGroupRoles(Serializable groupId);

	/**
	 * 更新用户组
	 * @param group
	 */
	void updateGroup(Group group);

}
