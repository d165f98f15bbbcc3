package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.MenuItem;

import java.util.Collection;

/**
 * 功能模块
 * 
 */
public interface MenuItemDao extends BaseDao<MenuItem> {
	/**
	 * 删除不包括ROOT的所有的菜单，如果存在引用的子菜单的记录，将因为hibernate级联特性导致
	 * 异常，如果需要强制删除，请在数据库配置级联删除
	 */
	int deleteAllMenuItems();
	
	/**
	 * 查找角色指定的菜单可用功能列表，获取用户指定菜单可以操作的功能列表
	 * @param menuId
	 * @param roles
	 * @return
	 */
	public Collection<String> searchMenuFunctionsByRoles(String menuId, String... roles);
}
