/*
 * JPA entity for SEC_MENUITEM that implements IMenuItem for stored menu entries. Items form a tree
 * through the parent string, are placed by ordernum, and are marked by four boolean flags.
 * Functions and extension urls are not persisted, so they are present only if callers set them
 * after loading. Equality and hashing use only the String id.
 */
package com.ralvalor.tiger.security.entity;

import com.ralvalor.tiger.core.common.Function;
import com.ralvalor.tiger.core.common.IMenuItem;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 保存的菜单树中的菜单项，id由模块的菜单定义给出，顶级菜单的parent为“ROOT”
 */
@Entity
@Table(name = "SEC_MENUITEM")
public class MenuItem implements IMenuItem, Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private String id;

	/**
	 * parent holds the parent item's id as a string rather than a reference, so building the tree
	 * means matching these strings against ids.
	 */
	@Column(name = "PARENT_")
	private String parent;

	@Column(name = "TITLE_")
	private String title;

	@Column(name = "DESCRIPTION_")
	private String description;

	@Column(name = "URL_")
	private String url;

	@Column(name = "IMAGE_")
	private String image;

	@Column(name = "ALIAS_")
	private String alias;

	@Column(name = "MODULE_")
	private String module;

	@Column(name = "ORDERNUM_")
	private Long ordernum;

	/**
	 * The four flags are primitive booleans, so each defaults to false on a new instance.
	 */
	@Column(name = "VIRTUAL_")
	private boolean virtual;

	@Column(name = "EXTERNAL_")
	private boolean external;

	@Column(name = "ADMIN_")
	private boolean admin;

	@Column(name = "COMMONABLE_")
	private boolean commonable;

	/**
	 * 功能点（来自模块的菜单定义）
	 */
	@Transient
	private Collection<Function> functions;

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

	public Long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(Long ordernum) {
		this.ordernum = ordernum;
	}

	/**
	 * 没有url的菜单项是目录
	 */
	public boolean isDirectory() {
		// trim makes a url of only spaces count as missing: null, "" and "  " all give a
		// directory, while "/a" gives a leaf item.
		return url == null || url.trim().length() == 0;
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
	 * 扩展url只在模块的菜单定义中，保存的菜单没有
	 */
	public String[] getExtUrls() {
		// This always returns null, so callers must check for null before iterating.
		return null;
	}

	public Collection<Function> getFunctions() {
		return functions;
	}

	public void setFunctions(Collection<Function> functions) {
		this.functions = functions;
	}

	/**
	 * Two items with the same id are equal even if their other fields differ; a null id makes this
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof MenuItem && id != null && id.equals(((MenuItem) o).getId());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
