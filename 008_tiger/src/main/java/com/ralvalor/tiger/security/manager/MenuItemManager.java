package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.core.common.Function;
import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 菜单定义加载器
 * 
 */
public interface MenuItemManager {
	
	/**
	 * 根据角色列表获取菜单定义
	 * 
	 * @param roles   角色列表
	 * @return
	 */
	Collection<MenuItem> searchMenuItemByRoles(String ...roles);

	/**
	 * 获取角色在指定菜单下的授权功能
	 * @param menuId 菜单ID
	 * @param roles 角色列表
	 */
	Collection<String> searchMenuFunctionsByRoles(String menuId,String ... roles);
	
	/**
	 * 根据角色列表获取当前角色在指定父节点下的菜单子节点
	 * 模块激活时，将会获取该模块的第一级子菜单
	 * @param parentId 父菜单ID
	 * @param roles 角色列表
	 * @return 当前角色在指定父节点下的菜单子节点定义集合
	 */
	Collection<MenuItem> searchMenuItemByParentAndRoles(String parentId,String ... roles);

	/**
	 * 读取一级菜单项并保存在会话内
	 * @param roles 用户以及所在用户组的角色信息。
	 */
	Collection<MenuItem> searchFirstLevelMenuItems(String ...roles);
	
	/**
	 * 保存系统缺省菜单定义
	 * @param source 菜单定义数组
	 * @param roles 角色数组
	 */
	void saveMenuItemSchema(Collection<MenuItem> source,Serializable ...roles);
	
	/**
	 * 求所有的菜单节点,不包含隐藏菜单
	 */
	Collection<MenuItem> searchAllMenuItem();
	
	/**
	 * 求所有的菜单节点
	 * @param includeHidden 是否包含隐藏节点
	 */
	Collection<MenuItem> searchAllMenuItem(boolean includeHidden);
	
	/**
	 * 获取所有的标记模块
	 */
	Map<String,String> getModules();
	
	/**
	 * 保存角色新的菜单定义
	 */
	void saveRoleMenuItem(String roleId, Map<String,String[]> menuIds);
	
	/**
	 * 保存角色的模块定义
	 * @param role 角色对象
	 * @param moduleIds 菜单及其功能定义
	 */
	void saveRoleMenuItem(Role role, Map<MenuItem,Function[]> moduleIds);
	
	/**
	 * 清除角色的菜单定义缓存
	 * @param roleId 角色ID
	 */
	void updateMenuItemRoleUrl(String roleId);
	
	/**
	 * 加载角色的菜单定义
	 * @param roleId 角色ID
	 */
	public Map<String,String[]> getRoleMenuItem(String roleId);
	
	/**
	 * 获取菜单的归属功能定义
	 * 该方法对效率要求较高
	 * @param menuId 菜单号
	 */
	Collection<Function> searchMenuFunctions(String menuId);
	
	/**
	 * 获取菜单的所有功能代码
	 * 该方法对效率要求较高
	 * @param menuId 菜单号
	 */
	Collection<String> searchMenuFunctionIds(String menuId);
	
	/**
	 * 通过菜单标识获取所在的模块标识
	 * @param menuId 
	 * @return 模块标识
	 */
	String searchModuleIdByMenu(String menuId);
	
	/**
	 * 获取所有模块的菜单定义
	 */
	Map<String,Collection<? extends IMenuItem>> getModuleMenuItemsDefine();
	
	/**
	 * 获取快捷菜单
	 * @param userId 用户ID
	 */
	Collection<String> searchShortcutMenuIDS(Long userId);

	/**
	 * 获取常用菜单
	 * @param userId 用户ID
	 */
	Collection<String> searchCommonlyUsedMenuIDS(Long userId);
	
	/**
	 * 更新已修改的别名
	 */
	void updateMenuItemAlias(Collection<MenuItem> modified);
	
}
