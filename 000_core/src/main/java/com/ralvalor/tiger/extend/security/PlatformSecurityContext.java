/*
 * Static helpers that read the logged-in user from Spring Security's SecurityContextHolder, which
 * by default holds one context per thread. getCurrentUserDetails and getCurrentOperator return
 * null when nobody is logged in. The role and menu accessors throw
 * AuthenticationCredentialsNotFoundException instead.
 */
package com.ralvalor.tiger.extend.security;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.common.Operator;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 当前请求的登录用户
 */
public final class PlatformSecurityContext {

	private PlatformSecurityContext() {
	}

	/**
	 * 当前登录用户，未登录时为null
	 */
	public static PlatformUserDetails getCurrentUserDetails() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// A missing authentication and a principal of another type, such as a plain string, both
		// count as not logged in.
		if (authentication != null && authentication.getPrincipal() instanceof PlatformUserDetails) {
			return (PlatformUserDetails) authentication.getPrincipal();
		}
		return null;
	}

	private static PlatformUserDetails requireUserDetails() {
		PlatformUserDetails userDetails = getCurrentUserDetails();
		if (userDetails == null) {
			throw new AuthenticationCredentialsNotFoundException("no user logged in.");
		}
		return userDetails;
	}

	public static Operator getCurrentOperator() {
		PlatformUserDetails userDetails = getCurrentUserDetails();
		return userDetails == null ? null : userDetails.getOperatorUser();
	}

	public static String[] getCurrentOperatorRoles() {
		return requireUserDetails().getRoles();
	}

	public static UserAuthorizationMenuManagerial getUserAuthorizationMenuManagerial() {
		return requireUserDetails().getUserAuthorizationMenuManagerial();
	}

	public static Map<String, Collection<IMenuItem>> getTreeMenuItems() {
		// Goes through requireUserDetails, so it throws when nobody is logged in.
		return getUserAuthorizationMenuManagerial().getTreeMenuItems();
	}
}
