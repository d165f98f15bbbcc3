/*
 * Adapts a User to the Operator interface by passing each accessor to the wrapped user; setStyle
 * writes through to that same User object.
 */
package com.ralvalor.tiger.security.entity;

import com.ralvalor.tiger.core.common.Operator;

import java.io.Serializable;

/**
 * <p>Title: 内置用户信息</p>
 */
public class OperatorImpl implements Operator, Serializable {
	private static final long serialVersionUID = 1L;
	
	private User user = null;
	
	public OperatorImpl(User user) {
		this.user = user;
	}

	public String getName() {
		return this.user.getName();
	}

	public Serializable getOperatorId() {
		return this.user.getId();
	}

	public String getPassword() {
		return this.user.getPassword();
	}

	public Object getProxy() {
		return this.user;
	}

	public String getUsername() {
		return this.user.getUsername();
	}

	public boolean isAdministrator() {
		// Administrator status depends only on the username being exactly "admin", case-sensitive;
		// a null username gives false.
		return "admin".equals(this.user.getUsername());
	}

	public boolean isEnabled() {
		return this.user.getEnable();
	}
	
	/**
	 * 获取用户的主题风格
	 */
	public String getStyle() {
		return this.user.getStyle();
	}

	/**
	 * 用户主题风格
	 */
	public void setStyle(String style) {
		this.user.setStyle(style);
	}

	/**
	 * 获取单位信息
	 */
	public String getOrganization() {
		// The organization is taken from the user's department value.
		return this.user.getDepartment();
	}

}
