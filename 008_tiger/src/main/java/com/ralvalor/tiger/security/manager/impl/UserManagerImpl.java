/*
 * Manages user accounts on top of a generic base manager: it edits each user's group and role
 * memberships and their separate grantable groups and roles, encodes and checks passwords, and
 * creates, updates and deletes users along with their property rows. Role lookups are passed on to
 * the user DAO. The default password and default role names come from security preferences; they
 * are loaded in afterLoaderPlatformContext and reloaded when a matching preference-change event
 * arrives. Membership, password and account changes publish privilege, information or
 * details-invalidate events through the injected platform context, so setPlatformContext must have
 * run before those methods are called.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.PlatformEvent;
import com.ralvalor.tiger.core.context.PlatformInitializingBean;
import com.ralvalor.tiger.core.context.PlatformListener;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.plugin.preference.PreferenceValueChangeEvent;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.UserNotFoundException;
import com.ralvalor.tiger.security.dao.GroupDao;
import com.ralvalor.tiger.security.dao.RoleDao;
import com.ralvalor.tiger.security.dao.UserDao;
import com.ralvalor.tiger.security.dao.UserPropDao;
import com.ralvalor.tiger.security.entity.Group;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.entity.UserProp;
import com.ralvalor.tiger.security.manager.MenuHitsManager;
import com.ralvalor.tiger.security.manager.ShortcutMenuManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.service.PasswordEncoderSearcheBean;
import com.ralvalor.tiger.springsecurity.UserDetailsInvalidateEvent;
import com.ralvalor.tiger.springsecurity.UserInformationChangeEvent;
import com.ralvalor.tiger.springsecurity.UserPrivilegesChangeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.util.Assert;

/**
 * User manager whose DAO, held by the base class, is read back as a UserDao; it also receives
 * platform events so it can follow preference changes.
 */
public class UserManagerImpl extends BaseManagerImpl<User> implements UserManager, PlatformContextAware,
        PlatformInitializingBean, PlatformListener {
    private GroupDao groupDao = null;
    private RoleDao roleDao = null;
    private UserPropDao userPropDao = null;
    private PlatformContext platformContext;
    private PasswordEncoderSearcheBean passwordEncoderSearcheBean;
    /**
     * Raw, unencoded default password; it stays null until afterLoaderPlatformContext or a
     * preference event sets it, and encodePassword uses it in place of any blank password.
     */
    private String defaultPassword = null;
    /**
     * Role names that addUser attaches to every new user; when this is null or empty, no default
     * roles are added.
     */
    private Collection<String> defaultUserRoles;
    /**
     * Used only by deleteUserByIds to clear a user's menu-hit records before the user row is
     * removed.
     */
    private MenuHitsManager menuHitsManager;
    /**
     * Used only by deleteUserByIds to clear a user's shortcut menus before the user row is
     * removed.
     */
    private ShortcutMenuManager shortcutMenuManager;

    /**
     * Removals run before additions, so an id in both arrays ends up a member. The count is the
     * number of groups actually found, so ids that match no group add nothing. For example,
     * deleting [1,2] where only 1 exists and adding [3] returns 2. On a zero count the user is
     * neither saved nor announced.
     */
    @Override
    public int updateUserGroups(Serializable userId, Serializable[] addGroupIds, Serializable... delGroupIds) {
        User user = getUserDao().get(userId);

        int updateCount = 0;
        if (delGroupIds != null && delGroupIds.length > 0) {
            List<Group> delgroups = groupDao.findById(delGroupIds);
            user.getGroups().removeAll(delgroups);
            updateCount += delgroups.size();
        }

        if (addGroupIds != null && addGroupIds.length > 0) {
            List<Group> addgroups = groupDao.findById(addGroupIds);
            user.getGroups().addAll(addgroups);
            updateCount += addgroups.size();
        }

        if (updateCount == 0) {
            return updateCount;
        }

        update(user);
        // Published only after the membership has been persisted, and only when at least one group
        // was matched.
        platformContext.publishEvent(new UserPrivilegesChangeEvent(user.getUsername()));
        return updateCount;
    }

    /**
     * Unlike updateUserGroups, the count is the number of ids requested, not roles found. Deleting
     * [1,2] where only 1 exists and adding [3] returns 3, even though only two roles changed.
     */
    @Override
    public int updateUserRoles(Serializable userId, Serializable[] addRoleIds, Serializable... delRoleIds) {
        User user = getUserDao().get(userId);
        int updateCount = 0;
        if (delRoleIds != null && delRoleIds.length > 0) {
            List<Role> delroles = roleDao.findById(delRoleIds);
            user.getRoles().removeAll(delroles);
            updateCount += delRoleIds.length;
        }
        if (addRoleIds != null && addRoleIds.length > 0) {
            List<Role> addroles = roleDao.findById(addRoleIds);
            user.getRoles().addAll(addroles);
            updateCount += addRoleIds.length;
        }

        if (updateCount == 0) {
            return updateCount;
        }

        update(user);
        platformContext.publishEvent(new UserPrivilegesChangeEvent(user.getUsername()));
        return updateCount;

    }

    /**
     * Same flow as updateUserRoles, but roles are matched on their "name" property rather than by
     * id; the count is again the number of names passed in.
     */
    @Override
    public int updateUserRolesByName(Serializable userId, Serializable[] addRoles, Serializable... delRoleNames) {
        User user = getUserDao().get(userId);
        int updateCount = 0;
        if (delRoleNames != null && delRoleNames.length > 0) {
            List<Role> delroles = roleDao.findByProperty("name", delRoleNames);
            user.getRoles().removeAll(delroles);
            updateCount += delRoleNames.length;
        }
        if (addRoles != null && addRoles.length > 0) {
            List<Role> addroles = roleDao.findByProperty("name", addRoles);
            user.getRoles().addAll(addroles);
            updateCount += addRoles.length;
        }

        if (updateCount == 0) {
            return updateCount;
        }
        update(user);
        platformContext.publishEvent(new UserPrivilegesChangeEvent(user.getUsername()));
        return updateCount;
    }

    /**
     * Edits the grantable groups rather than the member groups, counting groups found. It saves
     * only when something matched and publishes no privilege event.
     */
    @Override
    public int updateGrantUserGroups(Serializable userId, Serializable[] addGroupIds, Serializable... delGroupIds) {
        User user = getUserDao().get(userId);
        int updateCount = 0;
        if (delGroupIds != null && delGroupIds.length > 0) {
            List<Group> delgroups = groupDao.findById(delGroupIds);
            user.getGrantGroups().removeAll(delgroups);
            updateCount += delgroups.size();
        }

        if (addGroupIds != null && addGroupIds.length > 0) {
            List<Group> addgroups = groupDao.findById(addGroupIds);
            user.getGrantGroups().addAll(addgroups);
            updateCount += addgroups.size();
        }

        if (updateCount != 0) {
			update(user);
		}
        return updateCount;
    }

    /**
     * Grant-role counterpart of updateUserRoles: it counts the ids requested, saves only on a
     * non-zero count and publishes no event.
     */
    @Override
    public int updateGrantUserRoles(Serializable userId, Serializable[] addRoleIds, Serializable... delRoleIds) {
        User user = getUserDao().get(userId);
        int updateCount = 0;
        if (delRoleIds != null && delRoleIds.length > 0) {
            List<Role> delroles = roleDao.findById(delRoleIds);
            user.getGrantRoles().removeAll(delroles);
            updateCount += delRoleIds.length;
        }

        if (addRoleIds != null && addRoleIds.length > 0) {
            List<Role> addroles = roleDao.findById(addRoleIds);
            user.getGrantRoles().addAll(addroles);
            updateCount += addRoleIds.length;
        }
        if (updateCount != 0) {
			update(user);
		}
        return updateCount;
    }

    @Override
    public Collection<String> searchUserRoles(String userId) {

        return getUserDao().searchUserRoles(userId);
    }

    @Override
    public Collection<String> searchUserRoleByGroups(Serializable userId) {
        return getUserDao().searchUserRoleByGroups(userId);
    }

    @Override
    public Collection<Long> searchGrantUserRoleByGroups(Serializable userId) {
        return getUserDao().searchGrantUserRoleByGroups(userId);
    }

    /**
     * getGrantUserRoles returns a fresh HashSet, so adding the roles granted through groups
     * changes only that copy and never the user's own grant-role collection.
     */
    @Override
    public Collection<Role> searchAllGrantUserRoles(Serializable userId) {
        Collection<Role> roles = getGrantUserRoles(userId);
        roles.addAll(getUserDao().getGrantUserRoleByGroups(userId));
        return roles;
    }

    /**
     * Unlike the password methods, which return false, a missing user here raises
     * UserNotFoundException.
     */
    @Override
    public void updateUserStyle(Serializable userId, String userStyle) {
        User user = get(userId);
        if (user == null) {
            throw new UserNotFoundException("用户iD‘" + userId + "’对于的用户不存在！");
        }
        user.setStyle(userStyle);
        update(user);
    }

    /**
     * Fails fast through Spring's Assert if any collaborator was not injected; platformContext and
     * defaultPassword are not checked here.
     */
    protected void initManager() {
        Assert.notNull(groupDao, "properties 'groupDao' is require.");
        Assert.notNull(roleDao, "properties 'roleDao' is require.");
        Assert.notNull(userPropDao, "properties 'userPropDao' is require.");
        Assert.notNull(passwordEncoderSearcheBean, "properties 'passwordEncoder' is require.");
        Assert.notNull(menuHitsManager, "properties 'menuHitsManager' is require.");
        Assert.notNull(shortcutMenuManager, "properties 'shortcutMenuManager' is require.");
    }

    /**
     * Relies on the DAO given to the base manager being a UserDao; any other DAO type fails with a
     * ClassCastException on first use.
     */
    protected UserDao getUserDao() {
        return (UserDao) getDao();
    }

    public void setGroupDao(GroupDao groupDao) {
        this.groupDao = groupDao;
    }

    public void setRoleDao(RoleDao roleDao) {
        this.roleDao = roleDao;
    }

    @Override
    public void setPlatformContext(PlatformContext context) throws BeansException {
        this.platformContext = context;
    }

    /**
     * Returns an ArrayList copy, so callers can change the result without touching the user's
     * mapped group collection.
     */
    @Override
    public Collection<Group> getUserGroups(Serializable userId) {
        User user = this.findById(userId);
        return new ArrayList<Group>(user.getGroups());
    }

    @Override
    public Collection<Role> getUserRoles(Serializable userId) {
        User user = this.findById(userId);
        return new ArrayList<Role>(user.getRoles());
    }

    /**
     * Grant collections are copied into HashSets, while the member collections above are copied
     * into lists.
     */
    @Override
    public Collection<Group> getGrantUserGroups(Serializable userId) {
        User user = this.findById(userId);
        return new HashSet<Group>(user.getGrantGroups());
    }

    @Override
    public Collection<Role> getGrantUserRoles(Serializable userId) {
        User user = this.findById(userId);
        return new HashSet<Role>(user.getGrantRoles());
    }

    /**
     * Passes the raw password and the stored encoded value to the encoder's matches method; a null
     * user always fails.
     */
    @Override
    public boolean verifyPassword(User user, String rawPassword) {
        if (user == null) {
            return false;
        }

        return passwordEncoderSearcheBean.getBean().matches(rawPassword, user.getPassword());

    }

    /**
     * Compares against the raw default value, so callers must pass the unencoded password.
     */
    @Override
    public boolean isDefaultPassword(String password) {
        return defaultPassword.equals(password);
    }

    public void setPasswordEncoderSearcheBean(PasswordEncoderSearcheBean passwordEncoderSearcheBean) {
        this.passwordEncoderSearcheBean = passwordEncoderSearcheBean;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    @Override
    public String getDefaultPassword() {
        return this.defaultPassword;
    }

    /**
     * The old password must verify first. A blank new password is replaced with the default inside
     * encodePassword, which is why the blank case is logged as a reset to the default.
     */
    @Override
    public boolean updateUserPassword(Serializable userId, String oldPassword, String newPassword) {
        User user = this.findById(userId);
        if (user == null) {
            logger.warn("系统错误，修改用户密码时，用户已经不存在，id={}", userId);
            return false;
        }
        boolean isPass = verifyPassword(user, oldPassword);
        if (isPass) {
            user.setPassword(newPassword);
            encodePassword(user);
            this.update(user);
            platformContext.publishEvent(new UserInformationChangeEvent(user.getUsername()));
            if (StringUtils.isBlank(newPassword)) {
				logger.info("密码回复默认值成功，user={}", user.getUsername());
			} else {
				logger.info("密码修改成功，user={}", user.getUsername());
			}
            return true;
        } else {
            logger.warn("密码修改失败，原始密码验证不正确，user={}", user.getUsername());
            return false;
        }

    }

    /**
     * Overwrites the user's password with its encoded form, so it must run exactly once per raw
     * value; calling it again would encode the hash itself.
     */
    private void encodePassword(User user) {
        String pass = user.getPassword();
        if (StringUtils.isBlank(pass)) {
            pass = this.defaultPassword;
        }
        user.setPassword(passwordEncoderSearcheBean.getBean().encode(pass));
    }

    /**
     * Clearing the password makes encodePassword fall back to the default. Cached login details
     * are invalidated only for enabled users.
     */
    @Override
    public boolean updateToDefaultPassword(Serializable userId) {
        User user = this.findById(userId);

        if (user != null) {
            user.setPassword(null);
            encodePassword(user);
            update(user);
            if (user.getEnable()) {
                platformContext.publishEvent(new UserDetailsInvalidateEvent(new String[] { user.getUsername() }));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing order number becomes the current time in milliseconds, so users added later sort
     * after earlier ones. The password is encoded before saving.
     */
    @Override
    public User addUser(User user, UserProp... userProps) {
        Long ordernum = user.getOrdernum();
        if (ordernum == null) {
            user.setOrdernum(System.currentTimeMillis());
        }
        encodePassword(user);

        if (defaultUserRoles != null && !defaultUserRoles.isEmpty()) {
            // Role names are turned into an array because findByProperty takes a Serializable
            // array of values to match.
            Serializable[] rolenames = defaultUserRoles.toArray(new String[0]);
            Collection<Role> roles = roleDao.findByProperty("name", rolenames);
            user.getRoles().addAll(roles);
            logger.info("为用户添加默认角色：" + StringUtils.join(rolenames));
        }

        // Properties are saved after the user because they need the id from the saved instance;
        // null entries are skipped.
        user = this.save(user);
        if (userProps != null) {
            for (UserProp userProp : userProps) {
                if (userProp != null) {
                    userProp.setUserId(user.getId());
                    userPropDao.save(userProp);
                }
            }
        }
        return user;
    }

    /**
     * Saves the user as given, without encoding the password. All of the user's properties are
     * then deleted and the supplied ones saved. The supplied properties are not given the user's
     * id here, so each one keeps whatever userId it already carries.
     */
    @Override
    public void updateUser(User user, UserProp... userProps) {
        Long ordernum = user.getOrdernum();
        if (ordernum == null) {
            user.setOrdernum(System.currentTimeMillis());
        }
        update(user);
        // Deleting first makes the supplied properties a full replacement, not a merge; passing
        // none leaves the user with no properties.
        userPropDao.deleteByProperty("userId", new Serializable[] { user.getId() });
        if (userProps != null) {
            for (UserProp userProp : userProps) {
                if (userProp != null) {
                    userPropDao.save(userProp);
                }
            }
        }

        if (user.getEnable()) {
            platformContext.publishEvent(new UserDetailsInvalidateEvent(new String[] { user.getUsername() }));
        }
    }

    public void setUserPropDao(UserPropDao userPropDao) {
        this.userPropDao = userPropDao;
    }

    public void setMenuHitsManager(MenuHitsManager menuHitsManager) {
        this.menuHitsManager = menuHitsManager;
    }

    public void setShortcutMenuManager(ShortcutMenuManager shortcutMenuManager) {
        this.shortcutMenuManager = shortcutMenuManager;
    }

    @Override
    public Collection<UserProp> getUserPropByUser(User user) {
        Collection<UserProp> userProps = userPropDao.findByProperty("userId", new Serializable[] { user.getId() });
        return userProps;
    }

    /**
     * Properties are deleted first, then each user's menu hits and shortcut menus, then the users
     * themselves. A single invalidate event then covers all of the removed usernames.
     */
    @Override
    public int deleteUserByIds(Serializable... ids) {
        int propertyCount = userPropDao.deleteByProperty("userId", ids);

        logger.debug("删除用户[{}]前，删除用户属性数量[{}]。", Arrays.toString(ids), propertyCount);

        // The usernames array is sized from the users actually found, so ids with no matching user
        // are silently skipped.
        List<User> users = this.findById(ids);

        String[] usernames = new String[users.size()];
        int i = 0;
        for (User user : users) {
			usernames[i++] = user.getUsername();
            // 删除用户的菜单点击数据
            int deleteHitsCount = menuHitsManager.removeMenuHitsByUserId(user.getId());
            // 删除用户的快捷菜单
            int shortcutCount = shortcutMenuManager.removeUserShortcutMenuByUserId(user.getId());
            logger.debug("删除用户[id:{},username:{}, name:{}]前，删除用户菜单点击数[{}],快捷菜单数量[{}]。", new Object[] { user.getId(),
                    user.getUsername(), user.getName(), deleteHitsCount, shortcutCount });

        }
        int result = getUserDao().deleteAll(users);
        platformContext.publishEvent(new UserDetailsInvalidateEvent(usernames));
        return result;

    }

    /**
     * Only preference-change events for the default-password or default-role keys have an effect;
     * other events and keys are ignored.
     */
    @Override
    public void onPlatformEvent(PlatformEvent event) {
        if (event instanceof PreferenceValueChangeEvent) {
            PreferenceValueChangeEvent preferenceValueChangeEvent = (PreferenceValueChangeEvent) event;
            String key = preferenceValueChangeEvent.getPreferenceKey();
            if (StringUtils.isNotEmpty(key)) {
                if (SecurityPreferenceUtils.DEFAULT_PASSWORD_KEY.equals(key)) {
                    defaultPassword = SecurityPreferenceUtils.getDefaultUserPassword();
                    logger.warn("默认密码已变更");
                } else if (SecurityPreferenceUtils.DEFAULT_USERROLE_KEY.equals(key)) {
                    defaultUserRoles = SecurityPreferenceUtils.getDefaultUserRoles();
                }
            }
        }
    }

    /**
     * Runs once the platform context has loaded and sets the initial preference values that
     * addUser, encodePassword and isDefaultPassword rely on.
     */
    @Override
    public void afterLoaderPlatformContext() throws Exception {
        defaultPassword = SecurityPreferenceUtils.getDefaultUserPassword();
        defaultUserRoles = SecurityPreferenceUtils.getDefaultUserRoles();
    }

    @Override
    public Collection<String> searchAllUserRoles(Serializable userId) {
        return getUserDao().searchAllUserRoles(userId);
    }

    @Override
    public User findUserByUsername(String username) {
        return findUniqueByProperty("username", username);
    }

    /**
     * An unknown role name yields an empty, immutable list instead of null.
     */
    @Override
    public Collection<User> searchUsersByRoleName(String roleName) {
        Role role = roleDao.getRolesByRoleName(roleName);
        if(role == null){
            return Collections.emptyList();
        }
        return role.getUsers();
    }
}
