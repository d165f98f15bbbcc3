/*
 * Login principal wrapping an Operator with a replaceable role array, an invalidation flag and a
 * menu helper. Roles and the flag are volatile so a change made on one thread is seen by requests
 * on others, and getAuthorities builds authorities from the current array on each call. Equality
 * and hash use only the username, so two instances for one user are equal even with different
 * roles.
 */
package com.ralvalor.tiger.springsecurity;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.extend.security.PlatformUserDetails;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;
import com.ralvalor.tiger.security.entity.OperatorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * 登录用户：操作员、角色（即权限）及其授权菜单
 */
public class PlatformUserDetailsImpl implements PlatformUserDetails {

	private static final long serialVersionUID = 1L;

	private final Operator operator;

	/**
	 * setRoles swaps in a whole new array; getRoles hands out this array itself, not a copy.
	 */
	private volatile String[] roles;

	private volatile boolean valid = true;

	private UserAuthorizationMenuManagerial userAuthorizationMenuManagerial;

	/**
	 * Created empty and returned live by getInputArguments, so callers fill it in place.
	 */
	private final Map<String, String> inputArguments = new HashMap<String, String>();

	public PlatformUserDetailsImpl(Operator operator, String[] roles) {
		this.operator = operator;
		this.roles = roles;
	}

	public Operator getOperatorUser() {
		return operator;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
		// The helper is null until the loader attaches it after construction; when present, its
		// cached menu functions are dropped so they are recomputed for the new roles.
		if (userAuthorizationMenuManagerial != null) {
			userAuthorizationMenuManagerial.clearMenuItemFunctionsCache();
		}
	}

	public boolean hasRole(String role) {
		// Linear scan of the current array; roles must not be null here.
		return Arrays.asList(roles).contains(role);
	}

	public UserAuthorizationMenuManagerial getUserAuthorizationMenuManagerial() {
		return userAuthorizationMenuManagerial;
	}

	public void setUserAuthorizationMenuManagerial(UserAuthorizationMenuManagerial userAuthorizationMenuManagerial) {
		this.userAuthorizationMenuManagerial = userAuthorizationMenuManagerial;
	}

	public Map<String, String> getInputArguments() {
		return inputArguments;
	}

	public void invalidate() {
		// One-way: nothing in this class sets valid back to true, so the principal stays invalid
		// and a new login builds a new instance.
		valid = false;
	}

	/**
	 * 是否已被invalidate（需重新登录）
	 */
	public boolean isValid() {
		return valid;
	}

	public Collection<? extends GrantedAuthority> getAuthorities() {
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		for (String role : roles) {
			authorities.add(new SimpleGrantedAuthority(role));
		}
		return authorities;
	}

	public String getPassword() {
		// Password and enabled flag are read from OperatorImpl, so the operator must be that class
		// or these calls throw ClassCastException.
		return ((OperatorImpl) operator).getPassword();
	}

	public String getUsername() {
		return operator.getUsername();
	}

	/**
	 * Expiry and lock states are not tracked; among the four status checks only isEnabled can
	 * refuse a login.
	 */
	public boolean isAccountNonExpired() {
		return true;
	}

	public boolean isAccountNonLocked() {
		return true;
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

	public boolean isEnabled() {
		return ((OperatorImpl) operator).isEnabled();
	}

	@Override
	public boolean equals(Object o) {
		// Matches any PlatformUserDetails implementation by username, e.g. two logins of admin
		// compare equal.
		return o instanceof PlatformUserDetails && getUsername().equals(((PlatformUserDetails) o).getUsername());
	}

	@Override
	public int hashCode() {
		return getUsername().hashCode();
	}

	@Override
	public String toString() {
		return getUsername() + Arrays.toString(roles);
	}
}
