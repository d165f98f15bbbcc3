/*
 * Manages roles on top of the generic base manager, always editing membership from the user or
 * group collections rather than from the role. Membership edits and renames gather the affected
 * usernames into an ordered, duplicate-free set and publish a UserPrivilegesChangeEvent through
 * the injected PlatformContext; deletion publishes nothing. Grants to menus and URLs are keyed by
 * role name, so deleting or renaming a role also deletes or re-keys those rows. The DAOs and
 * context arrive by setters, and the role DAO is the base manager's DAO cast to RoleDao.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.dao.GroupDao;
import com.ralvalor.tiger.security.dao.RoleDao;
import com.ralvalor.tiger.security.dao.RoleMenuItemDao;
import com.ralvalor.tiger.security.dao.RoleUrlDao;
import com.ralvalor.tiger.security.dao.UserDao;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.RoleMenuItem;
import com.ralvalor.tiger.security.entity.RoleUrl;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.springsecurity.RolePrivilegesChangeEvent;
import com.ralvalor.tiger.springsecurity.UserPrivilegesChangeEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.springframework.util.Assert;

/**
 * 角色管理。用户与角色的关系由User.roles维护，组与角色的关系由Group.roles维护。
 */
public class RoleManagerImpl extends BaseManagerImpl<Role> implements RoleManager, PlatformContextAware {
	private UserDao userDao = null;
	private GroupDao groupDao = null;
	private RoleMenuItemDao roleMenuItemDao = null;
	private RoleUrlDao roleUrlDao = null;
	private PlatformContext platformContext;

	@Override
	public Pagination<Role> searchGrantRoles(Serializable userId, int beginIndex, int count, Condition... conditions) {
		return getRoleDao().searchGrantRoles(userId, beginIndex, count, conditions);
	}

	/**
	 * Removals run before additions, so an id in both arrays ends up holding the role. The count
	 * is the number of distinct usernames touched, not ids passed: add [1,2] with delete [2]
	 * returns 2, and ids that findById does not return add nothing.
	 */
	@Override
	public int updateRoleUsers(Serializable roleId, Serializable[] addUserIds, Serializable... delUserIds) {
		Role role = get(roleId);
		// LinkedHashSet keeps first-seen order and drops repeats, so each user appears once in the
		// event.
		Collection<String> usernames = new LinkedHashSet<String>();
		if (delUserIds != null && delUserIds.length > 0) {
			for (User user : userDao.findById(delUserIds)) {
				// The user's own collection is edited, not Role.users, matching the side that
				// holds the link.
				user.getRoles().remove(role);
				usernames.add(user.getUsername());
			}
		}
		if (addUserIds != null && addUserIds.length > 0) {
			for (User user : userDao.findById(addUserIds)) {
				user.getRoles().add(role);
				usernames.add(user.getUsername());
			}
		}
		// No event is sent when nothing matched, for example when both arrays are null or empty.
		if (!usernames.isEmpty()) {
			platformContext.publishEvent(new UserPrivilegesChangeEvent(usernames.toArray(new String[usernames.size()])));
		}
		return usernames.size();
	}

	/**
	 * Unlike updateRoleUsers, the result counts groups found per list, so a group in both lists
	 * counts twice: delete [g1] and add [g1,g2] returns 3, while the event still carries each
	 * member username once.
	 */
	@Override
	public int updateRoleGroups(Serializable roleId, Serializable[] addGroupIds, Serializable... delGroupIds) {
		Role role = get(roleId);
		int updateCount = 0;
		Collection<String> usernames = new LinkedHashSet<String>();
		if (delGroupIds != null && delGroupIds.length > 0) {
			List<Group> groups = groupDao.findById(delGroupIds);
			for (Group group : groups) {
				group.getRoles().remove(role);
			}
			updateCount += groups.size();
			// Members of removed and added groups share one set, so a user in both kinds of group
			// is named once.
			addUsernames(usernames, groups);
		}
		if (addGroupIds != null && addGroupIds.length > 0) {
			List<Group> groups = groupDao.findById(addGroupIds);
			for (Group group : groups) {
				group.getRoles().add(role);
			}
			updateCount += groups.size();
			addUsernames(usernames, groups);
		}
		if (!usernames.isEmpty()) {
			platformContext.publishEvent(new UserPrivilegesChangeEvent(usernames.toArray(new String[usernames.size()])));
		}
		return updateCount;
	}

	/**
	 * Flattens the members of every group into the caller's set; duplicates across groups collapse
	 * there.
	 */
	private static void addUsernames(Collection<String> usernames, Collection<Group> groups) {
		for (Group group : groups) {
			for (User user : group.getUsers()) {
				usernames.add(user.getUsername());
			}
		}
	}

	/**
	 * 删除角色，同时去掉用户和组对它的关联及它的菜单授权
	 */
	@Override
	public int deleteRoleById(Serializable... roleIds) {
		// Returns the size of the list findById gives back, so unmatched ids are not counted.
		List<Role> roles = findById(roleIds);
		for (Role role : roles) {
			// Each of the four link collections is cleared from the user or group side before the
			// role itself is deleted.
			for (User user : role.getUsers()) {
				user.getRoles().remove(role);
			}
			for (User user : role.getGrantUsers()) {
				user.getGrantRoles().remove(role);
			}
			for (Group group : role.getGroups()) {
				group.getRoles().remove(role);
			}
			for (Group group : role.getGrantGroups()) {
				group.getGrantRoles().remove(role);
			}
			// Menu and URL grants refer to the role by name, not id, so they are removed by
			// role.getName() before delete.
			roleMenuItemDao.deleteByProperty("role", role.getName());
			roleUrlDao.deleteByProperty("role", role.getName());
			delete(role);
		}
		return roles.size();
	}

	@Override
	public Role getRolesByRoleName(String roleName) {
		return getRoleDao().getRolesByRoleName(roleName);
	}

	@Override
	public Collection<Group> getRoleGroups(Serializable roleId) {
		return get(roleId).getGroups();
	}

	@Override
	public Collection<User> getRoleUsers(Serializable roleId) {
		return get(roleId).getUsers();
	}

	@Override
	public Collection<Group> getGrantRoleGroups(Serializable roleId) {
		return get(roleId).getGrantGroups();
	}

	@Override
	public Collection<User> getGrantRoleUsers(Serializable roleId) {
		return get(roleId).getGrantUsers();
	}

	/**
	 * 角色是否已在使用（分配给了用户或组）
	 */
	@Override
	public boolean searchCheck(String roleName) {
		Role role = getRolesByRoleName(roleName);
		return role != null && !(role.getUsers().isEmpty() && role.getGroups().isEmpty());
	}

	/**
	 * 修改角色的名称、标题和描述；改名时按角色名保存的菜单和url授权随之改名，其用户的角色和url权限重新加载
	 */
	@Override
	public void updateRole(Role e) {
		// Only name, title and description are copied from e; every other field of e is ignored.
		// oldName is read first because grants still filed under it must be found after setName.
		Role role = get(e.getId());
		String oldName = role.getName();
		role.setName(e.getName());
		role.setTitle(e.getTitle());
		role.setDescription(e.getDescription());
		update(role);
		// Everything below runs only on a rename; a title or description edit publishes no event.
		if (!oldName.equals(role.getName())) {
			for (RoleMenuItem roleMenuItem : roleMenuItemDao.findByProperty("role", oldName)) {
				roleMenuItem.setRole(role.getName());
			}
			for (RoleUrl roleUrl : roleUrlDao.findByProperty("role", oldName)) {
				roleUrl.setRole(role.getName());
			}
			// Affected users are the direct members plus members of groups holding the role; grant
			// users and grant groups are left out.
			Collection<String> usernames = new LinkedHashSet<String>();
			for (User user : role.getUsers()) {
				usernames.add(user.getUsername());
			}
			addUsernames(usernames, role.getGroups());
			platformContext.publishEvent(new UserPrivilegesChangeEvent(usernames.toArray(new String[usernames.size()])));
			// The second event names the role with a label built from its title, e.g. title Cook
			// gives 角色[Cook].
			platformContext.publishEvent(new RolePrivilegesChangeEvent(role.getName(), "角色[" + role.getTitle() + "]"));
		}
	}

	@Override
	public Collection<Serializable> searchRoleUserIdByGroups(Serializable roleId) {
		return getRoleDao().searchRoleUserIdByGroups(roleId);
	}

	@Override
	protected void initManager() {
		// Checks that the four DAO setters ran; platformContext is not among the asserted
		// properties.
		Assert.notNull(userDao, "properties 'userDao' is require.");
		Assert.notNull(groupDao, "properties 'groupDao' is require.");
		Assert.notNull(roleMenuItemDao, "properties 'roleMenuItemDao' is require.");
		Assert.notNull(roleUrlDao, "properties 'roleUrlDao' is require.");
	}

	/**
	 * The base manager's DAO must be a RoleDao, or this cast throws ClassCastException.
	 */
	protected RoleDao getRoleDao() {
		return (RoleDao) getDao();
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setGroupDao(GroupDao groupDao) {
		this.groupDao = groupDao;
	}

	public void setRoleMenuItemDao(RoleMenuItemDao roleMenuItemDao) {
		this.roleMenuItemDao = roleMenuItemDao;
	}

	public void setRoleUrlDao(RoleUrlDao roleUrlDao) {
		this.roleUrlDao = roleUrlDao;
	}

	public void setPlatformContext(PlatformContext platformContext) {
		this.platformContext = platformContext;
	}
}
