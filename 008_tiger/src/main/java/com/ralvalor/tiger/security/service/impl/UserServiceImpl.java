/*
 * Serves user operations by delegating to a UserManager, which setUserManager must supply before
 * any method is called. Most methods pass their arguments straight through. The ones with logic of
 * their own combine manager calls: they create a user and then attach roles or groups by the new
 * id, change the enable flag only when it differs, and merge chosen profile fields onto the stored
 * user before updating roles. Password checks run only after the username resolves to a user.
 */
package com.ralvalor.tiger.security.service.impl;

import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.service.UserService;

import java.io.Serializable;
import java.util.Collection;

public class UserServiceImpl implements UserService {

	private UserManager userManager;

	@Override
	public User addUserContactRole(User user, String... roleNames) {
		// The user returned by addUser is kept because its id is what the role update needs; roles
		// are matched by name, not by id.
		user = this.userManager.addUser(user);
		this.userManager.updateUserRolesByName(user.getId(), roleNames);
		return user;
	}

	@Override
	public User addUserContactGroup(User user, Serializable... groupNames) {
		// Same order as addUserContactRole: the user must exist before groups can be linked to its
		// id.
		user = this.userManager.addUser(user);
		this.userManager.updateUserGroups(user.getId(), groupNames);
		return user;
	}

	@Override
	public boolean execDisabledUser(Serializable userId) {
		User user = this.userManager.get(userId);
		if (user == null) {
			return false;
		}
		// An already disabled user skips the update but still returns true; false means only that
		// no user has this id.
		if (user.getEnable()) {
			user.setEnable(false);
			this.userManager.updateUser(user);
		}
		return true;
	}

	@Override
	public boolean execEnabledUser(Serializable userId) {
		User user = this.userManager.get(userId);
		if (user == null) {
			return false;
		}
		if (!user.getEnable()) {
			user.setEnable(true);
			this.userManager.updateUser(user);
		}
		return true;
	}

	@Override
	public Collection<User> findUserByConditions(Condition... conditions) {
		return this.userManager.findByCondition(conditions);
	}

	@Override
	public User findUserById(Serializable userId) {
		return this.userManager.findById(userId);
	}

	@Override
	public User findUserByUsername(String username) {
		// Any exception from the lookup becomes null, so a caller cannot tell a missing user from
		// a failed query.
		try {
			return this.userManager.findUserByUsername(username);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int findUserCountByConditions(Condition... conditions) {
		return this.userManager.countByCondition(conditions);
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	@Override
	public void updateUserGroup(Serializable userId, Serializable[] addGroupIds,
			Serializable... delGroupIds) {
		this.userManager.updateUserGroups(userId, addGroupIds, delGroupIds);
	}

	@Override
	public void updateUserRole(Serializable userId, Serializable[] addRoleIds,
			Serializable... delRoleIds) {
		this.userManager.updateUserRoles(userId, addRoleIds, delRoleIds);
	}

	@Override
	public void updateGrantUserGroup(Serializable userId,
			Serializable[] addGroupIds, Serializable... delGroupIds) {
		this.userManager.updateGrantUserGroups(userId, addGroupIds, delGroupIds);
	}

	@Override
	public void updateGrantUserRole(Serializable userId,
			Serializable[] addRoleIds, Serializable... delRoleIds) {
		this.userManager.updateGrantUserRoles(userId, addRoleIds, delRoleIds);
	}

	@Override
	public void updateUser(User user) {
		this.userManager.updateUser(user);
	}

	@Override
	public boolean updateToDefaultPassword(Serializable userId) {
		return this.userManager.updateToDefaultPassword(userId);
	}

	@Override
	public String getDefaultPassword() {
		return this.userManager.getDefaultPassword();
	}

	@Override
	public Pagination<User> findAll(int beginIndex, int pageSize,
			Condition... conditions) {
		return this.userManager.findAll(beginIndex, pageSize, conditions);
	}

	@Override
	public Collection<Role> searchAllGrantUserRoles(Serializable grantUserId) {
		return this.userManager.searchAllGrantUserRoles(grantUserId);
	}

	@Override
	public void updateUserAndRoles(User user, Serializable[] addRoleIds,
			Serializable... delRoleIds) {
		// Only mobile, username, name and sex are copied from the argument; every other field
		// keeps its stored value. The id must name an existing user.
		User existingUser = this.userManager.findById(user.getId());
		existingUser.setMobile(user.getMobile());
		existingUser.setUsername(user.getUsername());
		existingUser.setName(user.getName());
		existingUser.setSex(user.getSex());
		this.userManager.updateUser(existingUser);
		// Roles are updated after the profile is saved, using the stored user's id.
		this.userManager.updateUserRoles(existingUser.getId(), addRoleIds, delRoleIds);
	}

	@Override
	public boolean modifyPassword(Serializable userId, String oldPassword, String newPassword) {
		return this.userManager.updateUserPassword(userId, oldPassword, newPassword);
	}
	
	@Override
	public boolean verifyPassword(String username, String rawPassword) {
		// Unlike findUserByUsername, exceptions here are not caught and reach the caller; an
		// unknown username gives false.
		User user = this.userManager.findUserByUsername(username);
		if(user != null) {
			return this.userManager.verifyPassword(user, rawPassword);
		}else {
			return false;
		}
		
	}

	@Override
	public Collection<User> searchUsersByRoleName(String roleName) {
		return userManager.searchUsersByRoleName(roleName);
	}

}
