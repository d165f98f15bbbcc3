/*
 * Before each vote, rebuilds the Authentication from its UserDetails principal, then lets
 * RoleVoter compare attribute names with the rebuilt authorities.
 */
package com.ralvalor.tiger.springsecurity;

import java.util.Collection;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 按登录用户当前的角色投票（授权变更后即时生效，而不是登录时的角色），角色名不要求ROLE_前缀
 */
public class PlatformRoleVoter extends RoleVoter {

	public PlatformRoleVoter() {
		// An empty prefix makes RoleVoter support every attribute whose text is not null.
		setRolePrefix("");
	}

	@Override
	public int vote(Authentication authentication, Object object, Collection<ConfigAttribute> attributes) {
		if (authentication != null && authentication.getPrincipal() instanceof UserDetails) {
			UserDetails userDetails = (UserDetails) authentication.getPrincipal();
			// Reading getAuthorities now picks up roles changed after login; credentials are
			// passed as null since RoleVoter reads only the authorities.
			authentication = new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
		}
		return super.vote(authentication, object, attributes);
	}
}
