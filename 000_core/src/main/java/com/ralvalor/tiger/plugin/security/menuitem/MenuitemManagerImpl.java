/*
 * Reads every module's menu JSON once, lazily, into five shared collections. These are the items
 * grouped by module, a flat id index, module names, and the admin and common URL sets. Each public
 * lookup calls load first. load is synchronized and uses menuItems as its "already loaded" flag,
 * so that field is assigned last. Items with no parent are attached under "ROOT", and each item is
 * stamped with its module id.
 */
package com.ralvalor.tiger.plugin.security.menuitem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.core.common.Function;
import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.common.IMenuItemImpl;
import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextImpl;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * 各模块定义的菜单。模块的菜单定义文件为JSON：menus（菜单项，含functions功能点；没有parent的菜单在ROOT下）、
 * adminUrls（只有管理员可访问的url）、commonUrls（登录用户都可访问的url）。
 */
public class MenuitemManagerImpl implements IMenuitemManager, PlatformContextAware {

	private PlatformContext platformContext;

	/**
	 * Module id to its menu items, in module order. Modules without a menus resource map to an
	 * empty list rather than being absent.
	 */
	private Map<String, Collection<? extends IMenuItem>> moduleMenuItems;

	/**
	 * Menu id across all modules. A repeated id in a later module replaces the earlier entry here,
	 * while both items stay in their module lists.
	 */
	private Map<String, IMenuItemImpl> menuItems;

	/**
	 * Module id to module name, filled for every module, including those with no menus.
	 */
	private Map<String, String> modules;

	/**
	 * A LinkedHashSet, so a URL listed by several modules appears once, in first-seen order.
	 */
	private Collection<String> adminUrls;

	private Collection<String> commonUrls;

	public void setPlatformContext(PlatformContext platformContext) {
		this.platformContext = platformContext;
	}

	/**
	 * A read failure throws before any field is assigned, so the state stays unloaded and the next
	 * call starts over.
	 */
	private synchronized void load() {
		if (menuItems != null) {
			return;
		}
		Map<String, Collection<? extends IMenuItem>> loadedModuleMenuItems = new LinkedHashMap<String, Collection<? extends IMenuItem>>();
		Map<String, IMenuItemImpl> loadedMenuItems = new LinkedHashMap<String, IMenuItemImpl>();
		Map<String, String> loadedModules = new LinkedHashMap<String, String>();
		Collection<String> loadedAdminUrls = new LinkedHashSet<String>();
		Collection<String> loadedCommonUrls = new LinkedHashSet<String>();
		for (ModuleContext module : platformContext.getAllModuleContext()) {
			loadedModules.put(module.getModuleId(), module.getModuleInfo().getName());
			// Such a module still gets an entry in modules and an empty item list.
			if (!(module instanceof ModuleContextImpl) || ((ModuleContextImpl) module).getMenus() == null) {
				loadedModuleMenuItems.put(module.getModuleId(), new ArrayList<IMenuItem>());
				continue;
			}
			JSONObject definition = read((ModuleContextImpl) module);
			List<IMenuItemImpl> items = new ArrayList<IMenuItemImpl>();
			JSONArray menus = definition.getJSONArray("menus");
			// A definition without a menus array adds no items; the null check is part of the loop
			// condition.
			for (int i = 0; menus != null && i < menus.size(); i++) {
				IMenuItemImpl item = menus.getJSONObject(i).toJavaObject(IMenuItemImpl.class);
				item.setModule(module.getModuleId());
				if (item.getParent() == null) {
					// Top-level items get the parent "ROOT", so every item has a non-null parent
					// id.
					item.setParent("ROOT");
				}
				items.add(item);
				loadedMenuItems.put(item.getId(), item);
			}
			loadedModuleMenuItems.put(module.getModuleId(), items);
			addUrls(loadedAdminUrls, definition.getJSONArray("adminUrls"));
			addUrls(loadedCommonUrls, definition.getJSONArray("commonUrls"));
		}
		moduleMenuItems = loadedModuleMenuItems;
		modules = loadedModules;
		adminUrls = loadedAdminUrls;
		commonUrls = loadedCommonUrls;
		// Assigned last because load tests this field to decide whether loading is done.
		menuItems = loadedMenuItems;
	}

	private static JSONObject read(ModuleContextImpl module) {
		try {
			InputStream in = module.getMenus().getInputStream();
			try {
				// The whole resource is read as UTF-8 text and parsed as one JSON object. The
				// stream is closed in finally.
				return JSON.parseObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the menus of module " + module.getModuleId(), e);
		}
	}

	private static void addUrls(Collection<String> urls, JSONArray definition) {
		for (int i = 0; definition != null && i < definition.size(); i++) {
			urls.add(definition.getString(i));
		}
	}

	public IMenuItem getIMenuItem(String menuId) {
		load();
		return menuItems.get(menuId);
	}

	public Collection<Function> getMenuItemFunctions(String menuId) {
		load();
		IMenuItemImpl item = menuItems.get(menuId);
		if (item == null) {
			return null;
		}
		// A defined item with no functions gives an empty list, while an unknown menu id gives
		// null, as returned above.
		return item.getFunctions() == null ? new ArrayList<Function>() : item.getFunctions();
	}

	/**
	 * Never null: an unknown menu and a menu without functions both give an empty collection.
	 */
	public Collection<String> getMenuItemFunctionIds(String menuId) {
		Collection<String> ids = new ArrayList<String>();
		Collection<Function> functions = getMenuItemFunctions(menuId);
		if (functions != null) {
			for (Function function : functions) {
				ids.add(function.getId());
			}
		}
		return ids;
	}

	public String getModuleIdByMenu(String menuId) {
		IMenuItem item = getIMenuItem(menuId);
		return item == null ? null : item.getModule();
	}

	public Map<String, Collection<? extends IMenuItem>> getModuleMenuItemsDefine() {
		load();
		// Returns the internal map itself, so the menu lists seen by callers are the loaded ones.
		return moduleMenuItems;
	}

	public Map<String, String> getModules() {
		load();
		return modules;
	}

	public Collection<String> getAdminUrls() {
		load();
		return adminUrls;
	}

	public Collection<String> getCommonUrls() {
		load();
		return commonUrls;
	}
}
