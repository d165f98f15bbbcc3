/*
 * JPA entity for SEC_ROLE_MENUITEM linking a menu item id to a role, plus the granted function
 * ids. The role is held as a String, not as a Role reference or a Long id.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色的菜单授权：functions为逗号隔开的功能点id
 */
@Entity
@Table(name = "SEC_ROLE_MENUITEM")
public class RoleMenuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "MENU_ID_")
	private String menuId;

	@Column(name = "ROLE_")
	private String role;

	/**
	 * With a length of 2000, the whole comma list, separators included, must fit in 2000
	 * characters; for example, "a,b,c" uses 5.
	 */
	@Column(name = "FUNCTIONS_", length = 2000)
	private String functions;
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
	public String getFunctions() {
		return functions;
	}

	public void setFunctions(String functions) {
		this.functions = functions;
	}
}
