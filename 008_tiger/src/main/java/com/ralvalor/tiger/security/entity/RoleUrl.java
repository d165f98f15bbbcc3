/*
 * JPA entity for SEC_ROLE_URL with one row per url granted to a role, tagged with a menu id and
 * one function id. As in RoleMenuItem, the role is a String.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色可访问的url
 */
@Entity
@Table(name = "SEC_ROLE_URL")
public class RoleUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "MENU_ID_")
	private String menuId;

	@Column(name = "ROLE_")
	private String role;

	/**
	 * The url column allows 1000 characters. Unlike RoleMenuItem.functions, function holds one
	 * value per row, so several functions mean several rows.
	 */
	@Column(name = "URL_", length = 1000)
	private String url;

	@Column(name = "FUNCTION_")
	private String function;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}
}
