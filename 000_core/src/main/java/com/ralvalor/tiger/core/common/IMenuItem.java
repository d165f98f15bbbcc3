/*
 * Read-only view of one menu entry: its identity, parent, display texts, target URLs, owning
 * module and behaviour flags.
 */
package com.ralvalor.tiger.core.common;

/**
 * 菜单项
 */
public interface IMenuItem {

	String getId();

	String getParent();

	String getTitle();

	String getDescription();

	String getUrl();

	String getImage();

	String getAlias();

	String getModule();

	String[] getExtUrls();

	boolean isDirectory();

	boolean isVirtual();

	boolean isExternal();

	boolean isAdmin();

	boolean isCommonable();
}
