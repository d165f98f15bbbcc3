/*
 * Manages groups, their member users, the roles the members hold and the roles the group may
 * grant. It uses the group DAO from the base manager and the injected UserDao and RoleDao. The
 * member and role update methods load the group, remove and then add the resolved entities, and
 * count them. They persist the group only when that count is not zero. Changes to member roles or
 * to membership publish a UserPrivilegesChangeEvent with the affected usernames through the
 * platform context. initManager checks both DAOs.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.dao.GroupDao;
import com.ralvalor.tiger.security.dao.RoleDao;
import com.ralvalor.tiger.security.dao.UserDao;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.GroupManager;
import com.ralvalor.tiger.springsecurity.UserPrivilegesChangeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.util.Assert;

public class GroupManagerImpl extends BaseManagerImpl<Group> implements
        GroupManager, PlatformContextAware {
    /**
     * Resolves user ids for membership changes; it is required, and initManager checks it.
     */
    private UserDao userDao = null;
    private RoleDao roleDao = null;
    /**
     * Set through setPlatformContext; in this class it is used only to publish privilege-change
     * events.
     */
    private PlatformContext platformContext;

    /**
     * {@inheritDoc}
     */
    @Override
    public Pagination<Group> searchGrantGroups(Serializable userId,
            int beginIndex, int count, Condition... conditions) {
        // Paging and filtering are left entirely to the group DAO; beginIndex and count are passed
        // on unchanged.
        return getGroupDao().searchGrantGroups(userId, beginIndex, count,
                conditions);
    }

    /**
     * Returns the number of roles that findById resolved for removal plus addition. A role id the
     * group does not hold still adds to the count when it is removed.
     */
    @Override
    public int updateGroupRoles(Serializable groupId,
            Serializable[] addRoleIds, Serializable... delRoleIds) {
        Group group = getGroupDao().get(groupId);
        int updateCount = 0;

        // Removal runs before addition, so a role id given in both arrays ends up present on the
        // group.
        if (delRoleIds != null && delRoleIds.length > 0) {
            List<Role> delroles = roleDao.findById(delRoleIds);
            group.getRoles().removeAll(delroles);

            updateCount += delroles.size();
        }

        if (addRoleIds != null && addRoleIds.length > 0) {
            List<Role> addroles = roleDao.findById(addRoleIds);
            group.getRoles().addAll(addroles);

            updateCount += addroles.size();
        }
        if (updateCount == 0)// 表示没有做任何更新操作
            return updateCount;
        update(group);

        // Collects the username of each current member; the array is sized to the set, so each
        // slot is filled once.
        Set<User> users = group.getUsers();

        String[] username = new String[users.size()];
        int i = 0;
        for (User user : users) {
            username[i++] = user.getUsername();
        }

        // Published only after update(group), and only when at least one role was resolved.
        platformContext.publishEvent(new UserPrivilegesChangeEvent(username));

        return updateCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updateGrantGroupRoles(final Serializable groupId,
            final Serializable[] addRoleIds, final Serializable... delRoleIds) {
        // Follows the same remove-then-add flow and count as updateGroupRoles, but on the grant
        // roles, and publishes no event.
        Group group = getGroupDao().get(groupId);
        int updateCount = 0;

        if (delRoleIds != null && delRoleIds.length > 0) {
            List<Role> delroles = roleDao.findById(delRoleIds);
            group.getGrantRoles().removeAll(delroles);
            updateCount += delroles.size();
        }

        if (addRoleIds != null && addRoleIds.length > 0) {
            List<Role> addroles = roleDao.findById(addRoleIds);
            group.getGrantRoles().addAll(addroles);
            updateCount += addroles.size();
        }

        // When no role id resolves, nothing is saved and 0 is returned.
        if (updateCount != 0)
            update(group);

        return updateCount;
    }

    /**
     * Returns the number of users resolved for removal plus addition.
     */
    @Override
    public int updateGroupUsers(Serializable groupId,
            Serializable[] addUserIds, Serializable... delUserIds) {
        Group group = getGroupDao().get(groupId);
        int updateCount = 0;
        // Removed users are notified with the members below, as they lose the group's roles.
        List<User> delusers = new ArrayList<User>();

        // Example: removing users 1 and 2 and adding user 3 gives a count of 3, and the event
        // names the remaining members plus users 1 and 2.
        if (delUserIds != null && delUserIds.length > 0) {
            delusers = userDao.findById(delUserIds);
            group.getUsers().removeAll(delusers);

            updateCount += delusers.size();
        }

        if (addUserIds != null && addUserIds.length > 0) {
            List<User> addusers = userDao.findById(addUserIds);
            group.getUsers().addAll(addusers);

            updateCount += addusers.size();
        }
        if (updateCount == 0)
            return updateCount;// 表示没有做任何更新操作

        update(group);
        // This is read after the update, so it holds the membership after both removal and
        // addition; the removed users are added to it.
        Set<User> users = new HashSet<User>(group.getUsers());
        users.addAll(delusers);

        String[] username = new String[users.size()];
        int i = 0;
        for (User user : users) {
            username[i++] = user.getUsername();
        }

        platformContext.publishEvent(new UserPrivilegesChangeEvent(username));
        return updateCount;
    }

    /**
     * UserDao
     * 
     * @param userDao
     *            UserDao {@link UserDao}
     */
    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    /**
     * 设置RoleDao
     * 
     * @param roleDao
     *            RoleDao {@link RoleDao}
     */
    public void setRoleDao(RoleDao roleDao) {
        this.roleDao = roleDao;
    }

    /**
     * 获取当前持久层
     * 
     * @return 持久层
     */
    protected GroupDao getGroupDao() {
        // Casts the base manager's DAO, so the configured DAO must be a GroupDao or a
        // ClassCastException follows.
        return (GroupDao) getDao();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlatformContext(PlatformContext context)
            throws BeansException {
        this.platformContext = context;
    }

    @Override
    public Collection<Role> getGroupRoles(Serializable groupId) {
        Group group = findById(groupId);
        // The new list is a copy, so adding to or removing from it leaves the group's own set
        // unchanged; the three getters below work the same way.
        return new ArrayList<Role>(group.getRoles());
    }

    @Override
    public Collection<User> getGroupUsers(Serializable groupId) {
        Group group = findById(groupId);
        return new ArrayList<User>(group.getUsers());
    }

    @Override
    public Collection<Role> getGrantGroupRoles(Serializable groupId) {
        Group group = findById(groupId);
        return new ArrayList<Role>(group.getGrantRoles());
    }

    @Override
    public Collection<User> getGrantGroupUsers(Serializable groupId) {
        Group group = findById(groupId);
        return new ArrayList<User>(group.getGrantUsers());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initManager() {
        // Fails with IllegalArgumentException if either DAO was not injected.
        Assert.notNull(roleDao, "properties 'roleDao' is require.");
        Assert.notNull(userDao, "properties 'userDao' is require.");
    }

    /**
     * Only the title and description are copied onto the loaded group, so any members or roles on
     * the passed object are ignored.
     */
    @Override
    public void updateGroup(Group group) {
        // 1).先从数据库中取出持久对象
        Group persistenceGroup = findById(group.getId());
        // 2).更新组的标题
        persistenceGroup.setTitle(group.getTitle());
        // 3).更新组的描述信息
        persistenceGroup.setDescription(group.getDescription());
        // 4).更新组信息
        update(persistenceGroup);
    }
}
