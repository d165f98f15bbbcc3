/*
 * Keeps the stored menu tree and each role's menu and URL grants in step with the menu definitions
 * supplied through menuitemManager. saveMenuItemSchema writes the tree. The two saveRoleMenuItem
 * methods replace all of a role's grants. updateMenuItemRoleUrl rebuilds one menu's URL rows from
 * its current definition, and onPlatformEvent runs it inside a transaction when a
 * MenuItemSynchronousEvent arrives. Lookups such as searchMenuItemByRoles filter the stored items
 * against the definitions and pull in the ancestor directories of visible items. After each write,
 * a change event goes to the shared platformContext, so setPlatformContext must run before any
 * save.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.core.common.Function;
import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.context.MenuItemSynchronousEvent;
import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.PlatformEvent;
import com.ralvalor.tiger.core.context.PlatformInitializingBean;
import com.ralvalor.tiger.core.context.PlatformListener;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingManager;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Updater;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;
import com.ralvalor.tiger.plugin.security.menuitem.IMenuitemManager;
import com.ralvalor.tiger.security.IMenuItemNotFoundException;
import com.ralvalor.tiger.security.dao.MenuHitsDao;
import com.ralvalor.tiger.security.dao.MenuItemDao;
import com.ralvalor.tiger.security.dao.RoleDao;
import com.ralvalor.tiger.security.dao.RoleMenuItemDao;
import com.ralvalor.tiger.security.dao.RoleUrlDao;
import com.ralvalor.tiger.security.dao.ShortcutMenuDao;
import com.ralvalor.tiger.security.entity.MenuHits;
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.RoleMenuItem;
import com.ralvalor.tiger.security.entity.RoleUrl;
import com.ralvalor.tiger.security.entity.ShortcutMenu;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.springsecurity.MenuItemPrivilegesUpdateEvent;
import com.ralvalor.tiger.springsecurity.RolePrivilegesChangeEvent;
import com.ralvalor.tiger.springsecurity.SystemMenuChangeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.util.Assert;

/**
 * Its collaborators are injected through setters; initManager and afterLoaderPlatformContext
 * assert that they are present.
 */
public class MenuItemManagerImpl extends BaseManagerImpl<MenuItem>
		implements MenuItemManager, PlatformInitializingBean, PlatformContextAware, PlatformListener, PublicBean {
	/** 系统上下文*/
	private PlatformContext platformContext = null;
	
	/** 角色与URL DAO*/
	private RoleUrlDao roleUrlDao = null;
	
	/** 角色与菜单功能的关联DAO*/
	private RoleMenuItemDao roleMenuItemDao = null;
	
	/** 角色信息DAO，用于取得所有角色信息。<b>注意：</b>需要注入角色信息DAO实现*/
	private RoleDao roleDao = null;
	
	/** Tiger提供的默认的快捷菜单DAO 
	 */
	private ShortcutMenuDao shortcutMenuDao = null;
	
	/** Tiger提供的默认的菜单点击率 
	 */
	private MenuHitsDao menuHitsDao = null;
	
	/** 由客户端实现的菜单定义接口 
	 */
	private IMenuitemManager menuitemManager = null;
	
	/** 事务处理接口 
	 */
	private TransactionProcessingManager transactionProcessingManager;

	/**
	 * Deletes the listed menus and their dependent rows, then numbers the given items 1..n in
	 * iteration order and upserts them. For example, items A, B, C get ordernum 1, 2, 3. Existing
	 * rows only receive title, parent and ordernum; their other columns keep the stored values.
	 */
	@Override
	public void saveMenuItemSchema(Collection<MenuItem> menuItems, Serializable ...deleteItems) {
		//# 先删除要删除的菜单
		if (deleteItems != null) {
			// Role-menu, role-URL, hit and shortcut rows are removed before the menu rows
			// themselves, keyed by the same id list.
			int deleteRMCount = roleMenuItemDao.deleteByProperty("menuId", deleteItems);
			int deleteRUCount = roleUrlDao.deleteByProperty("menuId", deleteItems);
			int deleteHitCount = menuHitsDao.deleteByProperty("menuID", deleteItems); 
			int deleteshortcutCount = shortcutMenuDao.deleteByProperty("menuID", deleteItems); 
			int deleteCount = this.getMenuItemDao().deleteById(deleteItems);
			logger.info("应该删除数量：{} 实际删除菜单数量：{} 删除角色菜单关联数：{} 删除角色URL关联数：{} 删除菜单点击数关联数据数量：{} 删除快捷菜单数：{}", 
					deleteItems.length, deleteCount, deleteRMCount, deleteRUCount, deleteHitCount, deleteshortcutCount);
			// The number of rows actually deleted may be lower than requested (ids not in the
			// table), but never higher; Spring's Assert throws IllegalArgumentException otherwise.
			Assert.isTrue(deleteCount <= deleteItems.length);
		}
		//# 收集菜单标识并设置排序号
		Serializable[] menuItemsIds = new String[menuItems.size()];
		int index = 0;
		for (MenuItem item : menuItems) {
			menuItemsIds[index++] = item.getId();
			// index is incremented before the setter, so the first item gets ordernum 1, not 0.
			item.setOrdernum((long)index);
		}
		//# 批量更新或插入菜单
		Map<String, MenuItem> existIds = new HashMap<String, MenuItem>();
		// One batch lookup finds which ids already exist, instead of one query per item.
		Collection<MenuItem> existItems = this.getMenuItemDao().findById(menuItemsIds);
		for (MenuItem item : existItems) {
			existIds.put(item.getId(), item);
		}
		for (MenuItem item : menuItems) {
			String menuId = item.getId();
			if (existIds.containsKey(menuId)) {
				MenuItem dbItem = existIds.get(menuId);
				dbItem.setTitle(item.getTitle());
				dbItem.setParent(item.getParent());
				dbItem.setOrdernum(item.getOrdernum());
				// The loaded entity is updated rather than the incoming one, so fields not copied
				// above are not overwritten.
				this.getDao().update(dbItem);
			} else {
				this.getDao().save(item);
			}
		}
		//# 发送系统菜单更改事件
		platformContext.publishEvent(new SystemMenuChangeEvent());
	}
	
	@Override
	public Collection<MenuItem> searchAllMenuItem() {
		// Returns stored items only, without definition flags or functions.
		return this.searchAllMenuItem(false);
	}
	
	@Override
	public Collection<MenuItem> searchAllMenuItem(boolean containFunctions) {
		// All rows are sorted ascending by ordernum, the sequence assigned in saveMenuItemSchema.
		Collection<MenuItem> menuItem = this.getMenuItemDao().findByCondition(new Condition[] {Conditions.asc("ordernum")});
		if (containFunctions) {
			for (MenuItem item : menuItem) {
				// Copies virtual/external flags from the definition and replaces the item's
				// functions with a TreeSet of the defined ones, ordered by Function's natural
				// ordering. When the definition returns null, the item's existing functions are
				// left unchanged.
				fillMenuItemDefinedInfo(item);
				Collection<Function> functions = this.menuitemManager.getMenuItemFunctions(item.getId());
				if (functions != null) {
					item.setFunctions(new TreeSet<Function>(functions));
				}
				functions = item.getFunctions();
			}
		}
		return menuItem;
	}

	/**
	 * 将系统菜单定义中的虚拟、外部菜单信息填充到菜单对象中
	 * @param menuItem 菜单对象
	 */
	private void fillMenuItemDefinedInfo(MenuItem menuItem) {
		IMenuItem iMenuItem = menuitemManager.getIMenuItem(menuItem.getId());
		if (iMenuItem != null) {
			menuItem.setVirtual(iMenuItem.isVirtual());
			menuItem.setExternal(iMenuItem.isExternal());
		}
	}
	
	@Override
	public Map<String, Collection<? extends IMenuItem>> getModuleMenuItemsDefine() {
		return menuitemManager.getModuleMenuItemsDefine();
	}
	
	@Override
	public Map<String, String> getModules() {
		return menuitemManager.getModules();
	}

	@Override
	public void afterLoaderPlatformContext() throws Exception {
		Assert.notNull(roleDao, "properties 'roleDao' is require.");
		Assert.notNull(roleMenuItemDao, "properties 'roleMenuItemDao' is require.");
		Assert.notNull(roleUrlDao, "properties 'roleUrlDao' is require.");
		Assert.notNull(menuitemManager, "properties 'iMenuitemManager' is require.");
	}

	protected MenuItemDao getMenuItemDao() {
		return (MenuItemDao) this.getDao();
	}
	
	@Override
	public Collection<MenuItem> searchMenuItemByParentAndRoles(String parentId, String ...roles) {
		Collection<MenuItem> menuItems = new ArrayList<MenuItem>();
		for (MenuItem menuItem : this.searchMenuItemByRoles(roles)) {
			if (menuItem.getParent().equals(parentId) && ! menuItem.getParent().equals(menuItem.getId())) {
				menuItems.add(menuItem);
				fillMenuItemDefinedInfo(menuItem);
			}
		}
		return menuItems;
	}
	
	@Override
	public Collection<MenuItem> searchFirstLevelMenuItems(String ...roles) {
		// First-level items are the visible children of the "ROOT" marker used by addParentItem.
		return this.searchMenuItemByParentAndRoles("ROOT", roles);
	}
	
	@Override
	public Collection<MenuItem> searchMenuItemByRoles(String ...roles) {
		Collection<MenuItem> resultItems = new ArrayList<MenuItem>();
		// Keyed by menu id. Only containsKey is used here, so the granted function arrays are
		// ignored.
		Map<String, String[]> authRoles = roleMenuItemDao.getRoleMenuItem(roles);
		Set<String> existMenu = new HashSet<String>();
		boolean hasAdminRole = false;
		for (String role : roles) {
			if ("ROLE_ADMIN".equals(role)) {
				hasAdminRole = true;
				break;
			}
		}
		//# 先将所有菜单条目分成目录项与普通项，再根据普通项带出所有有权限操作的目录
		Map<String, MenuItem> dirItems = new HashMap<String, MenuItem>();
		Collection<MenuItem> menuItems = new ArrayList<MenuItem>();
		// Directories are never matched directly; they enter the result only through addParentItem
		// as ancestors of a visible leaf.
		for (MenuItem item : this.searchAllMenuItem()) {
			if (item.isDirectory()) {
				dirItems.put(item.getId(), item);
			} else {
				menuItems.add(item);
			}
		}
		for (MenuItem item : menuItems) {
			String menuId = item.getId();
			String parentId = item.getParent();
			boolean needAddParent = false;
			IMenuItem iMenuItem = menuitemManager.getIMenuItem(menuId);
			// A stored menu with no definition is skipped, even if a role holds a grant for it.
			if (iMenuItem == null) {
				// 系统菜单定义中找不到菜单定义，则跳过该菜单
				continue;
			} else if (iMenuItem.isAdmin() && hasAdminRole) {
				resultItems.add(item);
				needAddParent = true;
			} else if (iMenuItem.isCommonable()) {
				resultItems.add(item);
				needAddParent = true;
			} else if (authRoles.containsKey(menuId)) {
				resultItems.add(item);
				needAddParent = true;
			}
			// existMenu only ever holds directory ids added by addParentItem. Once a parent is
			// present, its ancestors were added with it, so the walk is skipped.
			if (needAddParent && ! existMenu.contains(parentId)) {
				this.addParentItem(item, dirItems, resultItems, existMenu);
			}
		}
		return resultItems;
	}

	/**
	 * 向结果集添加父节点菜单，因为有可能会发生用户有权限操作，但菜单无法显示的问题。
	 * @param thisItem 菜单项
	 * @param dirItems 目录集
	 * @param resultItems 结果集
	 * @param existMenu 存储结果及中已经存在在菜单标识
	 */
	private void addParentItem(MenuItem thisItem, Map<String, MenuItem> dirItems,
				final Collection<MenuItem> resultItems, Set<String> existMenu) {
		String parentId = thisItem.getParent();
		if (StringUtils.isBlank(parentId)) {
			// ## 父节点ID为空，则设置为根节点
			thisItem.setParent("ROOT");
			return;
		} else if ("ROOT".equals(parentId) || existMenu.contains(parentId)) {
			// ## 父节点是根节点，或者父节点已经存在，结束循环
			return;
		} else {
			MenuItem parentItem = dirItems.get(parentId);
			if (parentItem == null) {
				// ## 父节点不存在，则将节点设置为顶级节点
				thisItem.setParent("ROOT");
				return;
			}
			resultItems.add(parentItem);
			existMenu.add(parentId);
			addParentItem(parentItem, dirItems, resultItems, existMenu);
		}
	}

	@Override
	public Collection<String> searchMenuFunctionsByRoles(String menuId, String ...roles) {
		IMenuItem item = menuitemManager.getIMenuItem(menuId);
		if (item == null) {
			// 菜单已无定义，没有功能
			return Collections.emptyList();
		}
		boolean isAdmin = false;
		//# 判断是否是有平台管理员角色
		for (String role : roles) {
			if ("ROLE_ADMIN".equals(role)) {
				isAdmin = true;
				break;
			}
		}
		//# 为管理员设置所有权限
		Collection<String> result = Collections.emptyList();
		if (isAdmin && item.isAdmin()) {
			Collection<Function> funs = menuitemManager.getMenuItemFunctions(menuId);
			if (funs != null) {
				result = new HashSet<String>();
				for (Function fun : funs) {
					result.add(fun.getId());
				}
			}
			return result;
		}
		//# 用户获取用户权限
		result = new HashSet<String>();
		if (item.isCommonable()) {
			// 如果是公共菜单，则赋予默认功能权限
			Collection<Function> funs = menuitemManager.getMenuItemFunctions(menuId);
			if (funs != null) {
				for (Function fun : funs) {
					if (fun.isDefault()) {
						result.add(fun.getId());
					}
				}
			}
		}
		// Granted ids are merged with the defaults; duplicates collapse in the set.
		result.addAll(this.getMenuItemDao().searchMenuFunctionsByRoles(menuId, roles));
		return result;
	}

	@Override
	public Collection<Function> searchMenuFunctions(String menuId) {
		return this.menuitemManager.getMenuItemFunctions(menuId);
	}

	@Override
	public Collection<String> searchMenuFunctionIds(String menuId) {
		return this.menuitemManager.getMenuItemFunctionIds(menuId); 
	}

	@Override
	public String searchModuleIdByMenu(String menuId) {
		return this.menuitemManager.getModuleIdByMenu(menuId);
	}

	@Override
	public Collection<String> searchShortcutMenuIDS(Long userID) {
		Collection<String> menuIds = new ArrayList<String>();
		List<ShortcutMenu> shortcutMenus = shortcutMenuDao.findByCondition(
				new Condition[] {Conditions.eq("userID", userID), Conditions.asc("ordernum")});
		if (shortcutMenus != null) {
			for (ShortcutMenu menu : shortcutMenus) {
				menuIds.add(menu.getMenuID());
			}
		}
		return menuIds;
	}

	@Override
	public Collection<String> searchCommonlyUsedMenuIDS(Long userId) {
		Collection<String> menuIds = new ArrayList<String>();
		List<MenuHits> menuHitses = menuHitsDao.findByCondition(
				new Condition[] {Conditions.eq("userID", userId), Conditions.desc("hits")});
		if (menuHitses != null) {
			for (MenuHits menuHits : menuHitses) {
				menuIds.add(menuHits.getMenuID());
			}
		}
		return menuIds;
	}

	@Override
	public void saveRoleMenuItem(String roleName, Map<String, String[]> menuItemFuns) {
		// 1、检查角色是否存在
		Assert.notNull(roleName);
		Role role = roleDao.getRolesByRoleName(roleName);
		// A role name with no stored role fails here with IllegalArgumentException before anything
		// is deleted.
		Assert.notNull(role , "角色不存在" + roleName);
		int length = menuItemFuns.size();
		Serializable[] menuItemIds = menuItemFuns.keySet().toArray(new String[length]);
		Collection<MenuItem> menuItems = this.getMenuItemDao().findById(menuItemIds);
		Map<MenuItem, Function[]> menuItemFunsObject = new HashMap<MenuItem, Function[]>();
		for (MenuItem item : menuItems) {
			String itemId = item.getId();
			String[] strFunctions = menuItemFuns.get(itemId);
			// A menu with a null or empty function list still gets an entry with an empty array,
			// so the role keeps menu access without any functions.
			Function[] arrayMenuFunction = new Function[0];
			if (strFunctions != null && strFunctions.length > 0) {
				// 1、将功能标识参数放入集合
				Set<String> setFunctions = new HashSet<String>();
				for (String fun : strFunctions) {
					setFunctions.add(fun);
				}
				// 2、获取菜单定义的功能集合
				Collection<Function> collFunctions = menuitemManager.getMenuItemFunctions(itemId);
				// Functions are kept in definition order, not request order. For example, a
				// request for [edit, add] against a definition of [add, edit, del] yields [add,
				// edit].
				Collection<Function> resultCollFunctions = new LinkedList<Function>();
				if (collFunctions != null) {
					for (Function function : collFunctions) {
						if (setFunctions.contains(function.getId())) {
							resultCollFunctions.add(function);
						}
					}
				}
				// 3、将集合转换为数组
				arrayMenuFunction = resultCollFunctions.toArray(new Function[resultCollFunctions.size()]);
			}
			menuItemFunsObject.put(item, arrayMenuFunction);
		}
		this.saveRoleMenuItem(role, menuItemFunsObject);
	}

	@Override
	public void saveRoleMenuItem(Role role, Map<MenuItem, Function[]> menuItemFuns) {
		Assert.notNull(role);
		String roleName = role.getName();
		int deleteRMCount = roleMenuItemDao.deleteByProperty("role", roleName);
		int deleteRUCount = roleUrlDao.deleteByProperty("role", roleName );
		logger.info(" 删除角色菜单关联数：" + deleteRMCount + " 删除角色URL关联数：" + deleteRUCount);
		if (menuItemFuns != null && ! menuItemFuns.isEmpty()) {
			Collection<RoleMenuItem> rms = new LinkedList<RoleMenuItem>();
			Collection<RoleUrl> rus = new LinkedList<RoleUrl>();
			for (Map.Entry<MenuItem, Function[]> entry : menuItemFuns.entrySet()) {
				MenuItem item = entry.getKey();
				Function[] funs = entry.getValue();
				rms.add(createRoleMenuItem(role, item, funs));
				// Each menu contributes one RoleMenuItem and as many RoleUrl rows as
				// createRoleUrls derives from its definition and functions.
				rus.addAll(createRoleUrls(role.getName(), item, funs));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("保存角色[" + roleName + "]与菜单的关联关系数量：" + rms.size() 
							+ "与菜单的 URL资源数量：" + rus.size());
			}
			roleMenuItemDao.saveAll(rms);
			roleUrlDao.saveAll(rus);
		} else {
			logger.info("清空角色的菜单关联关系：" + roleName);
		}
		platformContext.publishEvent(new RolePrivilegesChangeEvent(
				role.getName(), "角色[" + role.getTitle() + "]"));
	}

	@Override
	public void updateMenuItemRoleUrl(String menuId) {
		IMenuItem iMenuItem = this.menuitemManager.getIMenuItem(menuId);
		Collection<Function> functions = menuitemManager.getMenuItemFunctions(menuId);
		if (iMenuItem == null) {
			throw new IMenuItemNotFoundException("没有找到系统菜单定义：" + menuId);
		}
		// # 更新数据库中的菜单信息
		MenuItem dbMenuItem = this.getMenuItemDao().get(menuId);
		if (dbMenuItem != null) {
			dbMenuItem.setDescription(iMenuItem.getDescription());
			dbMenuItem.setUrl(iMenuItem.getUrl());
			dbMenuItem.setImage(iMenuItem.getImage());
			dbMenuItem.setAdmin(iMenuItem.isAdmin());
			dbMenuItem.setCommonable(iMenuItem.isCommonable());
			dbMenuItem.setVirtual(iMenuItem.isVirtual());
			dbMenuItem.setExternal(iMenuItem.isExternal());
			dbMenuItem.setModule(iMenuItem.getModule());
			String alias = iMenuItem.getAlias();
			// A blank alias in the definition keeps the stored alias instead of clearing it.
			if (StringUtils.isNotBlank(alias)) {
				dbMenuItem.setAlias(alias);
			}
			this.getMenuItemDao().update(dbMenuItem);
			logger.debug("跟新菜单[{}]URL[{}]成功。", iMenuItem.getTitle(), iMenuItem.getUrl());
		}
		
		// Role-menu rows are only read, not rewritten, so stored function strings may still name
		// functions the definition no longer has. Such ids produce no URLs below.
		Collection<RoleMenuItem> rms = this.roleMenuItemDao.findByProperty("menuId", menuId);
		int removeCount = roleUrlDao.deleteByProperty("menuId", menuId);
		logger.debug("删除菜单角色URL[{}]角色URL关联数量{}个。", iMenuItem.getTitle(), removeCount);
		Collection<RoleUrl> rus = new LinkedList<RoleUrl>();
		for (RoleMenuItem menuItem : rms) {
			Collection<Function> funs = new LinkedList<Function>();
			// 解析角色已授权的功能标识
			String strFunctions = menuItem.getFunctions();
			// Splits the comma list written by createRoleMenuItem; for example, "add,edit" becomes
			// [add, edit], and a null or empty string yields no functions.
			String[] arrayFuns = StringUtils.split(strFunctions, ',');
			if (arrayFuns != null && functions != null) {
				for (String strFun : arrayFuns) {
					for (Function fun : functions) {
						if (fun.getId().equals(strFun)) {
							funs.add(fun);
						}
					}
				}
			}
			rus.addAll(createRoleUrls(menuItem.getRole(), iMenuItem, 
					funs.toArray(new Function[funs.size()])));
		}
		// MenuItemPrivilegesUpdateEvent is published after the new rows are saved.
		int addCount = roleUrlDao.saveAll(rus);
		logger.debug("添加菜单角色URL[{}]角色URL关联数量{}个。", iMenuItem.getTitle(), addCount);
		platformContext.publishEvent(new MenuItemPrivilegesUpdateEvent(
				menuId, "菜单[" + iMenuItem.getTitle() + "]"));
	}
	
	@Override
	public Map<String, String[]> getRoleMenuItem(String roleName) {
		return this.roleMenuItemDao.getRoleMenuItem(roleName);
	}

	/**
	 * 生成角色菜单实体，<b>注意：</b>保存前，需要清除角色已有的菜单配置信息。
	 * @param role 角色
	 * @param menuItem 菜单
	 * @param funs 角色在菜单上的权限
	 * @return 角色菜单关联实体
	 */
	private RoleMenuItem createRoleMenuItem(Role role, IMenuItem menuItem, Function[] funs) {
		StringBuffer functions = new StringBuffer(); 
		for (Function fun : funs) {
			functions.append(fun.getId()).append(',');
		}
		if (functions.length() > 0) {
			// Removes the trailing comma left by the loop; the length check avoids an exception
			// when there are no functions.
			functions.deleteCharAt(functions.length() - 1);
		}
		RoleMenuItem roleMenuItem = new RoleMenuItem();
		roleMenuItem.setMenuId(menuItem.getId());
		roleMenuItem.setRole(role.getName());
		roleMenuItem.setFunctions(functions.toString());
		return roleMenuItem;
	}

	/**
	 * 生成角色URL实体，<b>注意：</b>保存前，需要清除角色已有的菜单配置信息。
	 * @param roleName 角色
	 * @param menuItem 菜单
	 * @param funs 角色在菜单上的权限
	 * @return 角色URL关联实体集合
	 */
	private Collection<RoleUrl> createRoleUrls(String roleName,
							IMenuItem menuItem, Function[] funs) {
		Collection<RoleUrl> roleUrls = new LinkedList<RoleUrl>();
		
		// ==== 首先添加菜单的自身访问URL
		String menuId = menuItem.getId();
		IMenuItem iMenuItemDef = menuitemManager.getIMenuItem(menuId);
		if (iMenuItemDef != null) {
			RoleUrl roleUrl = new RoleUrl();
			roleUrl.setMenuId(menuId);
			roleUrl.setRole(roleName);
			roleUrl.setUrl(iMenuItemDef.getUrl());
			roleUrls.add(roleUrl);
			
			// ==== 在添加菜单的扩展URL
			String[] extUrls = iMenuItemDef.getExtUrls();
			if (extUrls != null) {
				for (String url : extUrls) {
					RoleUrl extRoleUrl = new RoleUrl();
					extRoleUrl.setMenuId(menuId);
					extRoleUrl.setRole(roleName);
					extRoleUrl.setUrl(url);
					roleUrls.add(extRoleUrl);
				}
			}
		} else {
			// Without a definition, only the function URLs are produced.
			logger.warn("系统菜单定义没有找到：" + menuId);
		}

		for (Function fun : funs) {
			String [] funUrls = fun.getUrls();
			if (funUrls != null) {
				for (String url : fun.getUrls()) {
					RoleUrl roleUrl = new RoleUrl();
					roleUrl.setMenuId(menuId);
					roleUrl.setRole(roleName);
					roleUrl.setUrl(url);
					roleUrl.setFunction(fun.getId());
					roleUrls.add(roleUrl);
				}
			}
		}
		return roleUrls;
	}

	/**
	 * 注入角色URL DAO，用于维护角色URL关联关系数据
	 * @param roleUrlDao 角色URL DAO
	 */
	public void setRoleUrlDao(RoleUrlDao roleUrlDao) {
		this.roleUrlDao = roleUrlDao;
	}

	/**
	 * 注入角色菜单 DAO，用于维护角色菜单关联关系数据
	 * @param roleMenuItemDao 角色菜单 DAO
	 */
	public void setRoleMenuItemDao(RoleMenuItemDao roleMenuItemDao) {
		this.roleMenuItemDao = roleMenuItemDao;
	}

	/**
	 * 注入角色信息DAO，用于取得所有角色信息。<b>注意：</b>需要注入角色信息DAO实现
	 * @param roleDao 角色信息DAO
	 */
	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	@Override
	public void setPlatformContext(PlatformContext context) throws BeansException {
		this.platformContext = context;
	}
	
	/**
	 * 注入由调用者实现的菜单管理接口 {@link IMenuitemManager}。
	 * @param menuitemManager 由客户端实现的菜单定义接口
	 */
	public void setMenuitemManager(IMenuitemManager menuitemManager) {
		this.menuitemManager = menuitemManager;
	}

	@Override
	protected void initManager() {
		Assert.notNull(roleDao, "properties 'groupDao' is require.");
		Assert.notNull(menuitemManager, "properties 'userDao' is require.");
		Assert.notNull(roleMenuItemDao, "properties 'roleMenuItemDao' is require.");
		Assert.notNull(roleUrlDao, "properties 'roleUrlDao' is require.");
		Assert.notNull(shortcutMenuDao, "properties 'shortcutMenuDao' is require.");
		Assert.notNull(menuHitsDao, "properties 'menuHitsDao' is require.");
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof MenuItemSynchronousEvent) {
			final MenuItemSynchronousEvent mise = (MenuItemSynchronousEvent) event;
			logger.info("接收到菜单URL同步事件，来源菜单：" + mise.getMenuId());
			// The rebuild runs inside a transaction. MenuItemManagerImpl.this is needed because
			// plain this inside the anonymous handler would refer to the handler.
			this.transactionProcessingManager.executeTransaction(new TransactionProcessingHandler<Object>() {
				@Override
				public Object executeHandler() {
					MenuItemManagerImpl.this.updateMenuItemRoleUrl(mise.getMenuId());
					return null;
				}
			});
			// The cache is cleared only after executeTransaction returns, so cached menu functions
			// are discarded once the rebuilt rows are in place.
			UserAuthorizationMenuManagerial authorizationMenuManagerial = PlatformSecurityContext.getUserAuthorizationMenuManagerial();
			authorizationMenuManagerial.clearMenuItemFunctionsCache();
		}
	}

	/**
	 * <p>取得Tiger提供的默认的快捷菜单DAO</p>
	 * @return Tiger提供的默认的快捷菜单DAO
	 */
	public ShortcutMenuDao getShortcutMenuDao() {
		return shortcutMenuDao;
	}

	/**
	 * <p>设置Tiger提供的默认的快捷菜单DAO</p>
	 * @param shortcutMenuDao Tiger提供的默认的快捷菜单DAO
	 */
	public void setShortcutMenuDao(ShortcutMenuDao shortcutMenuDao) {
		this.shortcutMenuDao = shortcutMenuDao;
	}

	
	@Override
	public void updateMenuItemAlias(Collection<MenuItem> menuItems) {
		for (MenuItem menuItem : menuItems) {
			Updater<MenuItem> updater = Updater.create(menuItem);
			updater.setUpdateMode(Updater.UpdateMode.MIN);
			updater.include("alias");
			this.updateByUpdater(updater);
		}
	}
	
	/**
	 * <p>
	 * 取得Tiger提供的默认的菜单点击率
	 * </p>
	 * 
	 * @return Tiger提供的默认的菜单点击率
	 */
	public MenuHitsDao getMenuHitsDao() {
		return menuHitsDao;
	}

	/**
	 * <p>
	 * 设置Tiger提供的默认的菜单点击率
	 * </p>
	 * 
	 * @param menuHitsDao Tiger提供的默认的菜单点击率
	 */
	public void setMenuHitsDao(MenuHitsDao menuHitsDao) {
		this.menuHitsDao = menuHitsDao;
	}
	
	
	/**
	 * <p>注入事务处理接口</p>
	 * @param transactionProcessingManager 事务处理接口
	 */
	public void setTransactionProcessingManager(
			TransactionProcessingManager transactionProcessingManager) {
		this.transactionProcessingManager = transactionProcessingManager;
	}

}
