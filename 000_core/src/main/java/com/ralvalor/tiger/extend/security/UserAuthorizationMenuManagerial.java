/*
 * Declares one user's menu view: a string-keyed tree of menu items, lookup by alias, and commonly
 * used and shortcut items. It also holds the current position, a title for it built with a given
 * spaceMark, and the current menu id.
 */
package com.ralvalor.tiger.extend.security;

import com.ralvalor.tiger.core.common.IMenuItem;

import java.util.Collection;
import java.util.Map;

/**
 * 用户有权使用的菜单及功能
 */
public interface UserAuthorizationMenuManagerial {

	void clearMenuItemFunctionsCache();

	Map<String, Collection<IMenuItem>> getTreeMenuItems();

	IMenuItem getMenuItemByAlias(String alias);

	Collection<IMenuItem> getCommonlyUsedMenuItems();

	Collection<IMenuItem> getShortcutMenuItems();

	Collection<IMenuItem> getCurrentPosition();

	String getCurrentPositionTitle(String spaceMark);

	Map<String, String> getInputArguments();

	String getCurrentMenuId();

	void setCurrentMenuId(String currentMenuId);
}
