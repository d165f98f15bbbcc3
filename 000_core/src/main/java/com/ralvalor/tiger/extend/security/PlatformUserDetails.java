/*
 * Spring Security user details extended with the platform operator, a settable role array with a
 * role check, the menu authorization and the login arguments. PlatformSecurityContext reads it
 * from the authentication principal.
 */
package com.ralvalor.tiger.extend.security;

import com.ralvalor.tiger.core.common.Operator;

import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * 平台的登录用户
 */
public interface PlatformUserDetails extends UserDetails {

	Operator getOperatorUser();

	String[] getRoles();

	void setRoles(String[] roles);

	boolean hasRole(String role);

	UserAuthorizationMenuManagerial getUserAuthorizationMenuManagerial();

	/**
	 * 登录请求带来的参数
	 */
	Map<String, String> getInputArguments();

	/**
	 * 使用户失效（需重新登录）
	 */
	void invalidate();
}
