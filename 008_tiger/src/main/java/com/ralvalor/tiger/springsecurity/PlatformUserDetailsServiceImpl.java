/*
 * Builds a fresh PlatformUserDetailsImpl for each login: the operator is looked up by username,
 * its roles by operator id, and then a menu helper is created from the new principal itself.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.extend.security.PlatformSecurityAppService;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * 登录时由平台安全服务取得操作员及其角色
 */
public class PlatformUserDetailsServiceImpl implements UserDetailsService {

	private PlatformSecurityAppService securityAppService;

	public void setSecurityAppService(PlatformSecurityAppService securityAppService) {
		this.securityAppService = securityAppService;
	}

	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		Operator operator = securityAppService.execGetOperator(username);
		if (operator == null) {
			// This exception is how a UserDetailsService reports an unknown name to Spring
			// Security.
			throw new UsernameNotFoundException("user '" + username + "' not found.");
		}
		PlatformUserDetailsImpl userDetails = new PlatformUserDetailsImpl(operator,
				securityAppService.getRolesByUserId(operator.getOperatorId()));
		// Attached after construction because the helper is created from the finished principal.
		userDetails.setUserAuthorizationMenuManagerial(securityAppService.createUserAuthorizationMenuManagerial(userDetails));
		return userDetails;
	}
}
