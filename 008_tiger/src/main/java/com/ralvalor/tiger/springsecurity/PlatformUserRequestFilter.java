/*
 * Runs for each request with the current platform principal. An invalidated
 * PlatformUserDetailsImpl ends the request: the security context and any existing session are
 * discarded and the browser is sent to the login URL under the context path, without calling the
 * rest of the chain. Otherwise, for a logged-in user whose servlet path equals a non-directory
 * menu URL, that menu becomes current and a visit is logged before the chain continues.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.extend.security.PlatformSecurityAppService;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.extend.security.PlatformUserDetails;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 每个请求：失效的登录用户须重新登录；请求的是用户的某个菜单时，设为当前菜单并记录访问
 */
public class PlatformUserRequestFilter extends GenericFilterBean {

	private PlatformSecurityAppService securityAppService;

	/**
	 * Relative to the context path, e.g. context /app redirects to /app/login.html.
	 */
	private String loginUrl = "/login.html";

	public void setSecurityAppService(PlatformSecurityAppService securityAppService) {
		this.securityAppService = securityAppService;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		PlatformUserDetails userDetails = PlatformSecurityContext.getCurrentUserDetails();
		if (userDetails instanceof PlatformUserDetailsImpl && !((PlatformUserDetailsImpl) userDetails).isValid()) {
			SecurityContextHolder.clearContext();
			// Passing false avoids creating a session only to invalidate it.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			((HttpServletResponse) res).sendRedirect(request.getContextPath() + loginUrl);
			return;
		}
		// Anonymous requests skip menu tracking and go straight down the chain.
		if (userDetails != null) {
			UserAuthorizationMenuManagerial menus = userDetails.getUserAuthorizationMenuManagerial();
			IMenuItem menuItem = findMenuItem(menus, request.getServletPath());
			if (menuItem != null) {
				menus.setCurrentMenuId(menuItem.getId());
				securityAppService.execAddMenuVisitLog(userDetails.getOperatorUser(), menuItem);
			}
		}
		chain.doFilter(req, res);
	}

	private static IMenuItem findMenuItem(UserAuthorizationMenuManagerial menus, String path) {
		// Searches every collection in the tree and returns the first hit, so with duplicate URLs
		// the earliest in iteration order wins.
		for (Collection<IMenuItem> items : menus.getTreeMenuItems().values()) {
			for (IMenuItem item : items) {
				// Only the part before '?' is compared, e.g. menu URL /a.action?x=1 matches
				// servlet path /a.action; directory entries and entries without a URL are skipped.
				if (!item.isDirectory() && item.getUrl() != null && item.getUrl().split("\\?")[0].equals(path)) {
					return item;
				}
			}
		}
		return null;
	}
}
