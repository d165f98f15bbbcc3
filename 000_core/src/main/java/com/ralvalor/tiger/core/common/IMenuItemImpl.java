/*
 * Mutable bean implementing IMenuItem, with one field per property. It also holds a collection of
 * Function points that the interface does not expose. cloneIMenuItem builds a detached
 * IMenuItemImpl from any IMenuItem implementation by reading only the interface's getters.
 */
package com.ralvalor.tiger.core.common;

import java.io.Serializable;
import java.util.Collection;

/**
 * 菜单项的定义
 */
public class IMenuItemImpl implements IMenuItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String parent;
	private String title;
	private String description;
	private String url;
	private String image;
	private String alias;
	private String module;
	/**
	 * May be null; only setExtUrls or cloneIMenuItem assign it.
	 */
	private String[] extUrls;
	private boolean directory;
	private boolean virtual;
	private boolean external;
	private boolean admin;
	private boolean commonable;

	/**
	 * 菜单的功能点
	 */
	private Collection<Function> functions;

	/**
	 * 复制一个菜单项
	 */
	public static IMenuItem cloneIMenuItem(IMenuItem source) {
		// Reads each of the fourteen IMenuItem properties through the source's getters, so any
		// implementation can be copied, and writes them straight into the fields of a new
		// instance.
		IMenuItemImpl item = new IMenuItemImpl();
		item.id = source.getId();
		item.parent = source.getParent();
		item.title = source.getTitle();
		item.description = source.getDescription();
		item.url = source.getUrl();
		item.image = source.getImage();
		item.alias = source.getAlias();
		item.module = source.getModule();
		// The array returned by getExtUrls is stored as it is, not copied. If the source hands out
		// its own array, both items share its elements.
		item.extUrls = source.getExtUrls();
		item.directory = source.isDirectory();
		item.virtual = source.isVirtual();
		item.external = source.isExternal();
		item.admin = source.isAdmin();
		item.commonable = source.isCommonable();
		// The functions field is left null here, even when the source is an IMenuItemImpl that has
		// function points; they must be set through setFunctions.
		return item;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String[] getExtUrls() {
		return extUrls;
	}

	public void setExtUrls(String[] extUrls) {
		this.extUrls = extUrls;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isCommonable() {
		return commonable;
	}

	public void setCommonable(boolean commonable) {
		this.commonable = commonable;
	}

	/**
	 * Null until setFunctions is called.
	 */
	public Collection<Function> getFunctions() {
		return functions;
	}

	public void setFunctions(Collection<Function> functions) {
		this.functions = functions;
	}
}
