/*
 * The signed-in user as platform code sees it: names, id, administrator flag, display style and
 * organization id.
 */
package com.ralvalor.tiger.core.common;

import java.io.Serializable;

/**
 * 操作员（当前登录用户）
 */
public interface Operator {

	String getName();

	Serializable getOperatorId();

	String getUsername();

	boolean isAdministrator();

	String getStyle();

	void setStyle(String style);

	/**
	 * 所属组织机构的id
	 */
	String getOrganization();
}
