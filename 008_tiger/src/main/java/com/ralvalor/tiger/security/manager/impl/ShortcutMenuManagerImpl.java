/*
 * Replaces a user's shortcut menus as a whole: every row whose userID property matches is deleted,
 * then each given menu is stamped with that id and saved.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.security.entity.ShortcutMenu;
import com.ralvalor.tiger.security.manager.ShortcutMenuManager;

import java.io.Serializable;
import java.util.Collection;

/**
 * 用户的快捷菜单
 */
public class ShortcutMenuManagerImpl extends BaseManagerImpl<ShortcutMenu> implements ShortcutMenuManager {

	/**
	 * 用给定的快捷菜单替换用户原有的
	 */
	@Override
	public void updateShortcutMenu(Long userId, Collection<ShortcutMenu> shortcutMenus) {
		removeUserShortcutMenuByUserId(userId);
		// A null collection just clears the user's menus.
		if (shortcutMenus != null) {
			for (ShortcutMenu shortcutMenu : shortcutMenus) {
				// Overwrites any id already on the menu, so each saved menu belongs to the user
				// passed in.
				shortcutMenu.setUserID(userId);
				save(shortcutMenu);
			}
		}
	}

	@Override
	public int removeUserShortcutMenuByUserId(Serializable userId) {
		return deleteByProperty("userID", userId);
	}
}
