/*
 * Platform event about one menu, identified by its id. The id is also the event source, so it must
 * not be null.
 */
package com.ralvalor.tiger.core.context;

/**
 * 菜单的定义需要同步（如功能点的url变化）
 */
public class MenuItemSynchronousEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private final String menuId;

	public MenuItemSynchronousEvent(String menuId) {
		super(menuId);
		this.menuId = menuId;
	}

	public String getMenuId() {
		return menuId;
	}
}
