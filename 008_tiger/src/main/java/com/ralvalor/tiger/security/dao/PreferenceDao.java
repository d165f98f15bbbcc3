package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.Preference;

import java.io.Serializable;
import java.util.List;

/**
 * 用户偏好持久化
 * 
 */
public interface PreferenceDao extends BaseDao<Preference> {
	/**
	 * 根据用户所拥有的角色查找有相应权限的模块
	 * @param roleId 角色ID数组
	 * @return 模块ID列表
	 */
	public List<String> findModuleIdByRole(Serializable[] roleId);
	/**
	 * 更新指定角色所对应的模块权限信息，先删除该角色所有关联关系，然后重新添加
	 * @param roleId 角色ID
	 * @param moduleids 模块ID
	 */
	public void updateRoleModule( Serializable roleId, 
			  String[] moduleids );
	/**
	 * 更新指定模块分配和取消分配的角色，先删除该模块所有角色，再重新分配
	 * @param moduleid 模块ID
	 * @param rolelist 角色ID列表
	 */

	public void updateModuleRole( String moduleid, 
			 Serializable[] rolelist );
	/**
	 * 查找所有的模块角色对应权限，返回该模块的所有角色ID列表
	 *
	 * @param moduleid
	 * @return 返回一个模块可以访问的所有角色
	 */
	public List<Long> findRoleIdByModule( String moduleid );
}
