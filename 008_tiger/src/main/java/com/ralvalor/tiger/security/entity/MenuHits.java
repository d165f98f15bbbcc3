/*
 * JPA entity for SEC_MENU_HITS holding one counter per row: a Long user id, a String menu id of
 * the same type as MenuItem's id, and the hit count.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户的菜单点击数
 */
@Entity
@Table(name = "SEC_MENU_HITS")
public class MenuHits implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	@Column(name = "USERID_")
	private Long userID;

	@Column(name = "MENUID_")
	private String menuID;

	/**
	 * hits is a Long wrapper, so a row can hold null; readers must treat null separately from 0
	 * before incrementing.
	 */
	@Column(name = "HITS_")
	private Long hits;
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
	public Long getHits() {
		return hits;
	}

	public void setHits(Long hits) {
		this.hits = hits;
	}
}
