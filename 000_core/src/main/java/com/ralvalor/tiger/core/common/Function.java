/*
 * A menu function point: an id, a title, a default flag and the URLs it covers. Ordering, equality
 * and hash all use the id alone. As a result, two functions with the same id count as one entry in
 * a set, and the id must be set before any comparison.
 */
package com.ralvalor.tiger.core.common;

import java.io.Serializable;

/**
 * 菜单的功能点：一组url，按id排序
 */
public class Function implements Comparable<Function>, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private boolean isDefault;

	/**
	 * Starts as an empty array, so getUrls gives a zero-length array rather than null until it is
	 * set.
	 */
	private String[] urls = new String[0];

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 默认功能：授权菜单即授权此功能
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String[] getUrls() {
		return urls;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	public int compareTo(Function other) {
		return id.compareTo(other.id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Function && id.equals(((Function) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
