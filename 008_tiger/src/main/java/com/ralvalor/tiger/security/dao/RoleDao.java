package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.Collection;

/**
 * 角色基础dao操作定义
 *
 */
public interface RoleDao extends BaseDao<Role> {
	/**
	 * 获取角色名称唯一的角色对象
	 * @param roleName 角色名称
	 */
	Role getRolesByRoleName(String roleName);
	/**
	 * 用户角色由组获取，根据角色ID查询所有关联能够获取依该角色的用户ID集合
	 * @param roleId 角色ID
	 * @return 处于角色对应权限的用户列表
	 */
	Collection<Serializable> searchRoleUserIdByGroups(Serializable roleId);
	/**
	 * 查询用户被授予的所有角色
	 * @param userId 用户ID
	 * @param beginIndex 查询开始的索引
	 * @param count 查询结果数量的最大值 
	 * @param conditions 查询条件
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	Pagination<Role> searchGrantRoles(Serializable userId,int beginIndex,int count,Condition...conditions);
}
