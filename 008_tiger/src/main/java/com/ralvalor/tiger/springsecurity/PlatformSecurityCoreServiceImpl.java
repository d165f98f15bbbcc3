/*
 * Derives the online users from the SessionRegistry and also serves as Spring Security's
 * UserCache. getOnlineSessions walks each principal's unexpired sessions and keeps those whose
 * principal is a UserDetails, and the map builders key them by username. A cached entry is
 * returned only while the same instance is held by a live session: getUserFromCache first runs the
 * cleanup pass, which expires sessions of invalidated users and drops cache entries that no longer
 * match the online one.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.extend.security.PlatformSecurityCoreService;
import com.ralvalor.tiger.extend.security.PlatformUserDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 在线用户：来自Spring Security的会话登记，按每个会话自己的登录用户。
 * 也是登录的用户缓存：用户在线时，再次登录得到同一个登录用户，角色等变更对其所有会话生效。
 */
public class PlatformSecurityCoreServiceImpl implements PlatformSecurityCoreService, UserCache {

	private SessionRegistry sessionRegistry;

	/**
	 * A concurrent map lets the cleanup iterator remove entries while other calls put or remove,
	 * without ConcurrentModificationException.
	 */
	private final Map<String, UserDetails> userCache = new ConcurrentHashMap<String, UserDetails>();

	public void setSessionRegistry(SessionRegistry sessionRegistry) {
		this.sessionRegistry = sessionRegistry;
	}

	public Collection<Operator> getOnlineOperator() {
		Collection<Operator> operators = new ArrayList<Operator>();
		// Principals that are not PlatformUserDetails are skipped, so this can hold fewer entries
		// than the online map.
		for (UserDetails userDetails : getOnlineUserDetails().values()) {
			if (userDetails instanceof PlatformUserDetails) {
				operators.add(((PlatformUserDetails) userDetails).getOperatorUser());
			}
		}
		return operators;
	}

	public Map<String, UserDetails> getOnlineUserDetails() {
		Map<String, UserDetails> result = new LinkedHashMap<String, UserDetails>();
		for (SessionInformation session : getOnlineSessions()) {
			UserDetails userDetails = (UserDetails) session.getPrincipal();
			// With several sessions for one username, the first is kept unless a later one is
			// valid: sessions [invalid A, valid A'] give A', [valid A, invalid A'] give A, and two
			// invalid ones keep the first.
			if (!result.containsKey(userDetails.getUsername()) || isValid(userDetails)) {
				result.put(userDetails.getUsername(), userDetails);
			}
		}
		return result;
	}

	/**
	 * 在线用户；已失效（invalidate）的登录用户的会话被过期，不再算在线，也不再留在缓存中
	 */
	public Map<String, UserDetails> getOnlineUserDetailsAndCleanLogoutUserInCache() {
		Map<String, UserDetails> result = new LinkedHashMap<String, UserDetails>();
		for (SessionInformation session : getOnlineSessions()) {
			UserDetails userDetails = (UserDetails) session.getPrincipal();
			if (isValid(userDetails)) {
				result.put(userDetails.getUsername(), userDetails);
			} else {
				// expireNow flags the session, so the false argument in getOnlineSessions leaves
				// it out of later passes.
				session.expireNow();
			}
		}
		for (Iterator<Map.Entry<String, UserDetails>> it = userCache.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, UserDetails> cached = it.next();
			// Identity comparison: an entry survives only if the online map holds the very same
			// object under its key; a missing user or a different instance removes it.
			if (result.get(cached.getKey()) != cached.getValue()) {
				it.remove();
			}
		}
		return result;
	}

	public void removeUserFromCache(String username) {
		userCache.remove(username);
	}

	/**
	 * 在线用户再次登录时得到其登录用户，菜单缓存重新加载
	 */
	public UserDetails getUserFromCache(String username) {
		UserDetails userDetails = getOnlineUserDetailsAndCleanLogoutUserInCache().get(username);
		// Null tells Spring Security the user is not cached, so it loads afresh; a hit needs the
		// identical instance both online and cached.
		if (userDetails == null || userDetails != userCache.get(username)) {
			return null;
		}
		// Clearing the menu function cache makes a repeated login rebuild menu functions from the
		// current grants.
		if (userDetails instanceof PlatformUserDetails) {
			((PlatformUserDetails) userDetails).getUserAuthorizationMenuManagerial().clearMenuItemFunctionsCache();
		}
		return userDetails;
	}

	public void putUserInCache(UserDetails user) {
		userCache.put(user.getUsername(), user);
	}

	private Collection<SessionInformation> getOnlineSessions() {
		Collection<SessionInformation> sessions = new ArrayList<SessionInformation>();
		for (Object principal : sessionRegistry.getAllPrincipals()) {
			for (SessionInformation session : sessionRegistry.getAllSessions(principal, false)) {
				if (session.getPrincipal() instanceof UserDetails) {
					sessions.add(session);
				}
			}
		}
		return sessions;
	}

	private static boolean isValid(UserDetails userDetails) {
		// Principals of other UserDetails types count as valid; only PlatformUserDetailsImpl
		// carries an invalidation flag.
		return !(userDetails instanceof PlatformUserDetailsImpl) || ((PlatformUserDetailsImpl) userDetails).isValid();
	}
}
