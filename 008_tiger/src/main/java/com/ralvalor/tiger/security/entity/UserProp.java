/*
 * Maps one name/value pair of a user onto table SEC_USER_PROP as a bare bean of getters and
 * setters; the key is carried in ID_ and the owner in USER_ID_.
 */
package com.ralvalor.tiger.security.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户的附加属性
 */
@Entity
@Table(name = "SEC_USER_PROP")
public class UserProp implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_")
	private Long id;

	/**
	 * Holds the owner as a plain Long rather than an association, so loading or saving a UserProp
	 * never touches the user entity itself.
	 */
	@Column(name = "USER_ID_")
	private Long userId;

	@Column(name = "NAME_")
	private String name;

	@Column(name = "VALUE_")
	private String value;
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
