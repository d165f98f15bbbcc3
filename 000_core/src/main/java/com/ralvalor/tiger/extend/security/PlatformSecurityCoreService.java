/*
 * Declares access to logged-in users: their operators, a username-keyed map of user details, and a
 * variant that also drops logged-out users from the cache. It also covers removing a user by
 * username.
 */
package com.ralvalor.tiger.extend.security;

import com.ralvalor.tiger.core.common.Operator;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * 在线用户的管理
 */
public interface PlatformSecurityCoreService {

	Collection<Operator> getOnlineOperator();

	/**
	 * 用户名 → 在线用户
	 */
	Map<String, UserDetails> getOnlineUserDetails();

	Map<String, UserDetails> getOnlineUserDetailsAndCleanLogoutUserInCache();

	void removeUserFromCache(String username);
}
