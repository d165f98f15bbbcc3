package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.ShortcutMenu;

import java.io.Serializable;
import java.util.Collection;

/**
 * <p>Title: 快捷菜单服务</p>
 */
public interface ShortcutMenuManager extends BaseManager<ShortcutMenu> {
	
	/**
	 * 更新用户的快捷菜单集合
	 * @param userId
	 * @param shortcutMenus
	 */
	void updateShortcutMenu(Long userId, Collection<ShortcutMenu> shortcutMenus);
	
	/**
	 * 删除用户的快捷菜单项，当用户被删除的时候。
	 * @param userId
	 * @return 
	 */
	int removeUserShortcutMenuByUserId(Serializable userId);
	
}
