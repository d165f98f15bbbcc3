/*
 * Turns each web request into security attributes from its servlet path plus path info. Paths not
 * ending in .action get only the authenticated attribute; .action paths get ROLE_ADMIN plus the
 * roles of every registered URL whose text before '?' equals the path or matches it as an Ant
 * pattern.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.extend.security.PlatformSecurityAppService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.util.AntPathMatcher;

/**
 * url的访问权限来自平台安全服务（fastloadUrlAuthorities，角色的菜单及功能url、ROLE_ADMIN及ROLE_PUB的url），
 * url可以是Ant模式。ROLE_ADMIN可以访问所有Action；没有登记的Action只有ROLE_ADMIN可以访问；
 * 其他请求（页面框架、静态文件）须已登录。
 */
public class PlatformSecurityMetadataSource implements FilterInvocationSecurityMetadataSource {

	public static final String ROLE_ADMIN = "ROLE_ADMIN";

	/**
	 * Attribute name recognized by Spring Security's AuthenticatedVoter.
	 */
	public static final String AUTHENTICATED = "IS_AUTHENTICATED_REMEMBERED";

	private final AntPathMatcher matcher = new AntPathMatcher();

	private PlatformSecurityAppService securityAppService;

	public void setSecurityAppService(PlatformSecurityAppService securityAppService) {
		this.securityAppService = securityAppService;
	}

	public Collection<ConfigAttribute> getAttributes(Object object) {
		HttpServletRequest request = ((FilterInvocation) object).getHttpRequest();
		// Path info is appended so a prefix servlet mapping still yields the full path, e.g.
		// servlet path /dict with path info /code_x.action gives /dict/code_x.action.
		String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		Collection<ConfigAttribute> attributes = new ArrayList<ConfigAttribute>();
		if (!path.endsWith(".action")) {
			attributes.add(new SecurityConfig(AUTHENTICATED));
			return attributes;
		}
		Set<String> roles = new LinkedHashSet<String>();
		// Added first, so even an unregistered action carries one attribute.
		roles.add(ROLE_ADMIN);
		// The whole authority map is fetched and scanned on every .action request.
		for (Map.Entry<String, ? extends Set<String>> entry : securityAppService.fastloadUrlAuthorities().entrySet()) {
			String url = entry.getKey();
			int query = url.indexOf('?');
			if (query >= 0) {
				// e.g. /a/b.action?x=1 is matched as /a/b.action, so query parameters never narrow
				// a grant.
				url = url.substring(0, query);
			}
			if (url.equals(path) || matcher.match(url, path)) {
				roles.addAll(entry.getValue());
			}
		}
		// The set has already dropped roles granted by several URLs and keeps ROLE_ADMIN first.
		for (String role : roles) {
			attributes.add(new SecurityConfig(role));
		}
		return attributes;
	}

	public Collection<ConfigAttribute> getAllConfigAttributes() {
		return null;
	}

	public boolean supports(Class<?> clazz) {
		return FilterInvocation.class.isAssignableFrom(clazz);
	}
}
