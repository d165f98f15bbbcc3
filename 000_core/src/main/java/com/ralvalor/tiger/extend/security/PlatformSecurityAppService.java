/*
 * Declares the platform lookups the security layer calls. These are operators by username,
 * credentials or credit id, role names per user and overall, and the url-to-role map. It also
 * covers refreshing roles on user details, binding credentials to a user, building a user's menu
 * authorization and recording menu visits.
 */
package com.ralvalor.tiger.extend.security;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.common.Operator;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * 安全框架使用的平台服务：操作员、角色及url权限
 */
public interface PlatformSecurityAppService {

	Operator execGetOperator(String username);

	String[] getRolesByUserId(Serializable userId);

	/**
	 * url → 可访问的角色名
	 */
	Map<String, ? extends Set<String>> fastloadUrlAuthorities();

	UserDetails refreshUserDetailsRoles(UserDetails userDetails);

	Operator execGetOperatorByCredentials(Object credentials);

	Operator execGetOperatorByCreditId(String creditId);

	void execBindOperatorCredentials(Long userId, Object credentials);

	String execBindOperatorCredit(Long userId, Object credit);

	String[] getRoleNames();

	UserAuthorizationMenuManagerial createUserAuthorizationMenuManagerial(PlatformUserDetails userDetails);

	void execAddMenuVisitLog(Operator operator, IMenuItem menuItem);
}
