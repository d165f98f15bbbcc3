package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.extend.security.PlatformSecurityCoreService;
import com.ralvalor.tiger.extend.security.PlatformUserDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.cache.NullUserCache;

/**
 * 在线用户：来自Spring Security的会话登记
 */
public class PlatformSecurityCoreServiceImpl implements PlatformSecurityCoreService {

	private SessionRegistry sessionRegistry;

	private UserCache userCache = new NullUserCache();

	public void setSessionRegistry(SessionRegistry sessionRegistry) {
		this.sessionRegistry = sessionRegistry;
	}

	public void setUserCache(UserCache userCache) {
		this.userCache = userCache;
	}

	public Collection<Operator> getOnlineOperator() {
		Collection<Operator> operators = new ArrayList<Operator>();
		for (UserDetails userDetails : getOnlineUserDetails().values()) {
			if (userDetails instanceof PlatformUserDetails) {
				operators.add(((PlatformUserDetails) userDetails).getOperatorUser());
			}
		}
		return operators;
	}

	public Map<String, UserDetails> getOnlineUserDetails() {
		Map<String, UserDetails> result = new LinkedHashMap<String, UserDetails>();
		for (Object principal : sessionRegistry.getAllPrincipals()) {
			if (principal instanceof UserDetails && !sessionRegistry.getAllSessions(principal, false).isEmpty()) {
				result.put(((UserDetails) principal).getUsername(), (UserDetails) principal);
			}
		}
		return result;
	}

	/**
	 * 在线用户；已失效（invalidate）的用户的会话被过期，不再算在线
	 */
	public Map<String, UserDetails> getOnlineUserDetailsAndCleanLogoutUserInCache() {
		Map<String, UserDetails> result = getOnlineUserDetails();
		for (UserDetails userDetails : new ArrayList<UserDetails>(result.values())) {
			if (userDetails instanceof PlatformUserDetailsImpl && !((PlatformUserDetailsImpl) userDetails).isValid()) {
				for (SessionInformation session : sessionRegistry.getAllSessions(userDetails, false)) {
					session.expireNow();
				}
				result.remove(userDetails.getUsername());
			}
		}
		return result;
	}

	public void removeUserFromCache(String username) {
		userCache.removeUserFromCache(username);
	}
}
