/*
 * Supplies a PlatformSecurityCoreService that reports no online users or sessions and does no
 * logout or cache work. Each method returns an empty immutable collection, zero or null.
 */
package com.ralvalor.tiger.security.service.impl;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.extend.security.PlatformSecurityCoreService;
import com.ralvalor.tiger.extend.security.PlatformSessionInformation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;

public class NoneSecurityCoreServiceImpl implements PlatformSecurityCoreService {

    @Override
    public Collection<Operator> getOnlineOperator() {
        return Collections.emptyList();
    }

    public Collection<PlatformSessionInformation> getOnlineSessionInformations() {
        return Collections .emptyList();
    }

    /**
     * Always reports zero users taken offline, because no session state is kept.
     */
    public int offLineUserById(String userId) {
        return 0;
    }

    /**
     * Yields null rather than any session id.
     */
    public String offLineUserBySessionId(String sessionId) {
        return null;
    }

	@Override
	public Map<String, UserDetails> getOnlineUserDetails() {
		return Collections.emptyMap();
	}

	@Override
	public Map<String, UserDetails> getOnlineUserDetailsAndCleanLogoutUserInCache() {
		return Collections.emptyMap();
	}

	@Override
	public void removeUserFromCache(String username) {

	}
}
