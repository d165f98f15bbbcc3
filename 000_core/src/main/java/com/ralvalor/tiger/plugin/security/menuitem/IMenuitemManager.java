/*
 * Read-only lookups over the menus that modules define: single items and their functions by menu
 * id, the owning module, all menus grouped by module, module names, and the two URL lists for
 * admin-only and common access.
 */
package com.ralvalor.tiger.plugin.security.menuitem;

import com.ralvalor.tiger.core.common.Function;
import com.ralvalor.tiger.core.common.IMenuItem;

import java.util.Collection;
import java.util.Map;

/**
 * 各模块定义的菜单
 */
public interface IMenuitemManager {

	IMenuItem getIMenuItem(String menuId);

	/**
	 * 菜单的功能点，菜单没有定义时为null
	 */
	Collection<Function> getMenuItemFunctions(String menuId);

	Collection<String> getMenuItemFunctionIds(String menuId);

	/**
	 * Gives the id of the module that defined the given menu.
	 */
	String getModuleIdByMenu(String menuId);

	/**
	 * 模块id → 模块定义的菜单
	 */
	Map<String, Collection<? extends IMenuItem>> getModuleMenuItemsDefine();

	/**
	 * 模块id → 模块名称
	 */
	Map<String, String> getModules();

	/**
	 * 只有管理员可访问的url
	 */
	Collection<String> getAdminUrls();

	/**
	 * 登录用户都可访问的url
	 */
	Collection<String> getCommonUrls();
}
