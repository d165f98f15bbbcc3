/*
 * JPA entity for SEC_SHORTCUT_MENU with one row per pair of a Long user id and a String menu id,
 * and ordernum giving the shortcut's position.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户的快捷菜单
 */
@Entity
@Table(name = "SEC_SHORTCUT_MENU")
public class ShortcutMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "USERID_")
	private Long userID;

	@Column(name = "MENUID_")
	private String menuID;

	/**
	 * ordernum is a Long wrapper and may be null, so any sort over it needs a rule for null.
	 */
	@Column(name = "ORDERNUM_")
	private Long ordernum;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}
	public Long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(Long ordernum) {
		this.ordernum = ordernum;
	}
}
