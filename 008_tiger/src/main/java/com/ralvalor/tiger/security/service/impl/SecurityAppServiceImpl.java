/*
 * Provides the platform's security operations: it finds operators through the user DAO, resolves a
 * user's roles, keeps an in-memory map from URL to role names, and reacts to privilege, menu and
 * user events. Spring calls afterPropertiesSet to check the injected collaborators. The platform
 * later calls postProcessAfterPlatformInitialization, which reads preferences and builds the URL
 * map. fastloadUrlAuthorities and getRoleNames depend on that step, because urlAuthorities starts
 * out null. Role and menu-item privilege events rebuild the whole map. The other events change the
 * cached details of online users, taken from whichever core service securityCoreServiceSearcheBean
 * returns.
 */
package com.ralvalor.tiger.security.service.impl;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.context.PlatformBeanPostProcessor;
import com.ralvalor.tiger.core.context.PlatformEvent;
import com.ralvalor.tiger.core.context.PlatformListener;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.security.PlatformSecurityAppService;
import com.ralvalor.tiger.extend.security.PlatformSecurityCoreService;
import com.ralvalor.tiger.extend.security.PlatformUserDetails;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;
import com.ralvalor.tiger.log.PlatformLogger;
import com.ralvalor.tiger.log.PlatformLoggerFactory;
import com.ralvalor.tiger.plugin.security.menuitem.IMenuitemManager;
import com.ralvalor.tiger.security.SecurityPreferenceUtils;
import com.ralvalor.tiger.security.dao.RoleUrlDao;
import com.ralvalor.tiger.security.dao.UserDao;
import com.ralvalor.tiger.security.entity.Credit;
import com.ralvalor.tiger.security.entity.MenuHits;
import com.ralvalor.tiger.security.entity.OperatorImpl;
import com.ralvalor.tiger.security.entity.RoleUrl;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.MenuHitsManager;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.service.SecurityCoreServiceSearcheBean;
import com.ralvalor.tiger.springsecurity.MenuItemPrivilegesUpdateEvent;
import com.ralvalor.tiger.springsecurity.RolePrivilegesChangeEvent;
import com.ralvalor.tiger.springsecurity.SystemMenuChangeEvent;
import com.ralvalor.tiger.springsecurity.UserAuthorizationMenuManagerialImpl;
import com.ralvalor.tiger.springsecurity.UserDetailsInvalidateEvent;
import com.ralvalor.tiger.springsecurity.UserInformationChangeEvent;
import com.ralvalor.tiger.springsecurity.UserPrivilegesChangeEvent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.Assert;

public class SecurityAppServiceImpl implements PlatformSecurityAppService, InitializingBean, PlatformListener,
        PlatformBeanPostProcessor, PublicBean {
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());
    protected PlatformLogger PlatformLogger = PlatformLoggerFactory.getPlatformLogger(getClass());

    /**
     * Menu items with this alias are still logged when opened, but execAddMenuVisitLog never
     * stores a MenuHits row for them.
     */
    private static String NO_HITS_MENU_ALIAS = "setMenuItem";

    private UserDao userDao = null;

    private RoleUrlDao roleUrlDao = null;

    private IMenuitemManager imenuitemManager = null;

    private MenuItemManager menuItemManager = null;

    private MenuHitsManager menuHitsManager = null;

    protected SecurityCoreServiceSearcheBean securityCoreServiceSearcheBean = null;

    public void setSecurityCoreServiceSearcheBean(SecurityCoreServiceSearcheBean securityCoreServiceSearcheBean) {
        this.securityCoreServiceSearcheBean = securityCoreServiceSearcheBean;
    }

    /**
     * Stays null until postProcessAfterPlatformInitialization runs. After that,
     * reloadRoleUrlAuthorities replaces it with a new unmodifiable map on every reload and never
     * changes a map in place.
     */
    private Map<String, ? extends Set<String>> urlAuthorities = null;

    /**
     * The default true holds only until platform initialization, which overwrites it from the
     * security preferences. It decides which DAO role query getRolesByUserId uses.
     */
    private boolean allowUseGroup = true;

    /**
     * Also overwritten from preferences at platform initialization. When false,
     * execAddMenuVisitLog writes only the platform log entry and stores no hit.
     */
    private boolean recordMenuHits = true;

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setRoleUrlDao(RoleUrlDao roleUrlDao) {
        this.roleUrlDao = roleUrlDao;
    }

    public void setImenuitemManager(IMenuitemManager imenuitemManager) {
        this.imenuitemManager = imenuitemManager;
    }

    public void setMenuItemManager(MenuItemManager menuItemManager) {
        this.menuItemManager = menuItemManager;
    }

    public void setMenuHitsManager(MenuHitsManager menuHitsManager) {
        this.menuHitsManager = menuHitsManager;
    }

    @Override
    public Operator execGetOperator(String username) {
        // If the DAO returns null, createOperatorByUserObject turns that into a null Operator
        // instead of throwing.
        User user = userDao.searchByUserName(username);
        return createOperatorByUserObject(user);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // These checks run once Spring has injected the properties. securityCoreServiceSearcheBean
        // is checked later, after platform initialization.
        Assert.notNull(userDao, "properties 'userDao' is require.");
        Assert.notNull(roleUrlDao, "properties 'roleUrlDao' is require.");
        Assert.notNull(imenuitemManager, "properties 'imenuitemManager' is require.");
        Assert.notNull(menuItemManager, "properties 'menuItemManager' is require.");
        Assert.notNull(menuHitsManager, "properties 'menuHitsManager' is require.");
    }

    @Override
    public void postProcessAfterPlatformInitialization() throws Exception {
        // The preferences are read here rather than in afterPropertiesSet, so the flags keep their
        // true defaults until the platform has finished initializing.
        allowUseGroup = SecurityPreferenceUtils.allowUseGroupAuth();
        logger.info("是否使用“用户组”授权方式：" + allowUseGroup);
        recordMenuHits = SecurityPreferenceUtils.isRecordMenuHits();
        Assert.notNull(securityCoreServiceSearcheBean, "properties 'securityCoreServiceSearcheBean' is require.");

        // Must run before any caller uses fastloadUrlAuthorities or getRoleNames. Otherwise those
        // callers see a null map.
        reloadRoleUrlAuthorities();
        Assert.notNull(urlAuthorities, "properties 'urlAuthorities' is require.");
    }

    @Override
    public void postProcessBeforePlatformInitialization() throws Exception {
    }

    @Override
    public String[] getRolesByUserId(Serializable userId) {
        // The empty list is only a placeholder, because both branches replace it.
        Collection<String> userRoles = Collections.emptyList();
        // When group authorization is allowed, roles come from searchAllUserRoles. Otherwise they
        // come from searchUserRoles.
        if (allowUseGroup) {
            userRoles = userDao.searchAllUserRoles(userId);
        } else {
            userRoles = userDao.searchUserRoles(userId);
        }
        return userRoles.toArray(new String[userRoles.size()]);
    }

    @Override
    public Map<String, ? extends Set<String>> fastloadUrlAuthorities() {
        // Returns the shared unmodifiable map itself, not a copy. It is null if called before
        // platform initialization.
        return urlAuthorities;
    }

    /**
     * Rebuilds the URL-to-roles map from the stored role URLs and the admin and common menu URLs.
     */
    @SuppressWarnings("unchecked")
    protected void reloadRoleUrlAuthorities() {
        // Stored RoleUrl rows are merged first, then admin URLs, then common URLs. Example: a row
        // (/a, ROLE_X) plus an admin URL /a gives /a -> {ROLE_X, ROLE_ADMIN}.
        Collection<RoleUrl> tempResult = roleUrlDao.findAll();
        // A raw HashMap is used here, which is why the method suppresses unchecked warnings.
        Map<String, Set<String>> result = new HashMap();
        for (RoleUrl ru : tempResult) {
            addRoleToUrl(result, ru.getUrl(), ru.getRole());
        }
        for (String url : imenuitemManager.getAdminUrls()) {
            addRoleToUrl(result, url, "ROLE_ADMIN");
        }
        for (String url : imenuitemManager.getCommonUrls()) {
            addRoleToUrl(result, url, "ROLE_PUB");
        }

        // The new map is assigned only after it is fully built, so readers never get a half-filled
        // map from this method.
        this.urlAuthorities = Collections.unmodifiableMap(result);
    }

    @Override
    public UserDetails refreshUserDetailsRoles(UserDetails userDetails) {
        // UserDetails of any type other than PlatformUserDetails pass through unchanged.
        Assert.notNull(userDetails, "argument 'userDetails' is null.");
        if (userDetails instanceof PlatformUserDetails) {
            PlatformUserDetails ud = (PlatformUserDetails) userDetails;

            // Roles are read again from the DAO using the current allowUseGroup setting. Cached
            // roles are not reused.
            String[] roles = getRolesByUserId(ud.getOperatorUser().getOperatorId());
            if (logger.isDebugEnabled()) {
                logger.debug("在线用户【" + userDetails.getUsername() + "】角色变更：之前角色：" + StringUtils.join(ud.getRoles(), ',') + " 改变为：" + StringUtils.join(roles, ','));
            }
            // Changes the given details object in place. The method returns that same object.
            ud.setRoles(roles);
        }
        return userDetails;
    }

    /**
     * Adds the role to the set of roles mapped to the url, creating the set if needed.
     */
    private void addRoleToUrl(Map<String, Set<String>> urlAuthorities, String url, String role) {
        // Duplicate (url, role) pairs collapse into one entry, because each URL's roles are kept
        // in a HashSet.
        Set<String> roles = urlAuthorities.get(url);
        if (roles == null) {
            roles = new HashSet<String>();
            urlAuthorities.put(url, roles);
        }
        roles.add(role);
    }

    @Override
    public void onPlatformEvent(PlatformEvent event) {
        // Dispatches on the event type. Only the first matching branch runs, and events of any
        // other type are ignored.
        if (event instanceof UserPrivilegesChangeEvent) {
            UserPrivilegesChangeEvent e = (UserPrivilegesChangeEvent) event;
            String[] usernames = e.getUsername();
            if (logger.isDebugEnabled()) {
                logger.debug("listen event UserPrivilegesChangeEvent change user Privileges : " + StringUtils.join(usernames));
            }

            PlatformSecurityCoreService securityCoreService = securityCoreServiceSearcheBean.getBean();
            logger.debug("listen event UserPrivilegesChangeEvent securityCoreService: " + securityCoreService.getClass());
            // The map is keyed by username, so each changed name is looked up directly.
            Map<String, UserDetails> userDetails = securityCoreService.getOnlineUserDetailsAndCleanLogoutUserInCache();
            // Does nothing when the event has no usernames or no user is online.
            if (usernames != null && !userDetails.isEmpty()) {
                for (String username : usernames) {
                    // Named users who are not in the online map are skipped.
                    UserDetails ud = userDetails.get(username);
                    if (ud != null) {
                        refreshUserDetailsRoles(ud);
                        if (logger.isDebugEnabled()) {
                            logger.debug("listen event UserPrivilegesChangeEvent change online user Privileges : " + username);
                        }
                    }
                }
            }
        } else if (event instanceof RolePrivilegesChangeEvent) {
            RolePrivilegesChangeEvent e = (RolePrivilegesChangeEvent) event;
            String rolename = e.getRoleName();

            if (logger.isDebugEnabled()) {
                logger.debug("listen event RolePrivilegesChangeEvent cheage role Privileges : " + rolename);
            }
            // Casts the same event a second time. ev and e refer to the same object.
            RolePrivilegesChangeEvent ev = (RolePrivilegesChangeEvent) event;
            if (logger.isInfoEnabled()) {
                logger.info("角色权限发生变化，重新加载角色URL映射关系。" + ev.getMessage());
            }
            // The URL map is rebuilt before any caches are cleared.
            reloadRoleUrlAuthorities();

            if (logger.isInfoEnabled()) {
                logger.info("角色权限发生变化，清除与角色有关在线用户缓存。" + ev.getMessage());
            }

            // Clears only the menu-function caches of online users who hold the changed role.
            // Their role arrays are not refreshed.
            for (UserDetails userDetails : securityCoreServiceSearcheBean.getBean().getOnlineUserDetailsAndCleanLogoutUserInCache().values()) {
                if (userDetails instanceof PlatformUserDetails) {
                    PlatformUserDetails details = (PlatformUserDetails) userDetails;
                    if (details.hasRole(rolename)) {
                        details.getUserAuthorizationMenuManagerial().clearMenuItemFunctionsCache();
                        logger.info("listen event RolePrivilegesChangeEvent cheage role Privileges : {} from user:{}", rolename, userDetails);
                    }
                }
            }

        } else if (event instanceof UserDetailsInvalidateEvent) {
            UserDetailsInvalidateEvent e = (UserDetailsInvalidateEvent) event;
            String[] usernames = e.getUserName();
            logger.debug("Publishing event UserDetailsInvalidateEvent cheage user names: {}", Arrays.toString(usernames));
            for (UserDetails userDetails : securityCoreServiceSearcheBean.getBean().getOnlineUserDetailsAndCleanLogoutUserInCache().values()) {
                if (userDetails instanceof PlatformUserDetails) {
                    PlatformUserDetails details = (PlatformUserDetails) userDetails;
                    // Compares each online user with every invalidated name. It stops after the
                    // first match, so a user is invalidated at most once.
                    for (String username : usernames) {
                        if (details.getUsername().equals(username)) {
                            details.invalidate();
                            logger.debug("Publishing event UserDetailsInvalidateEvent: {}", details);
                            break;
                        }
                    }
                }
            }

        } else if (event instanceof SystemMenuChangeEvent) {
            if (logger.isDebugEnabled()) {
                logger.debug("listen event SystemMenuChangeEvent.");
            }
            PlatformSecurityCoreService securityCoreService = securityCoreServiceSearcheBean.getBean();
            logger.debug("listen event SystemMenuChangeEvent securityCoreService: " + securityCoreService.getClass());

            // This branch uses getOnlineUserDetails, not the variant that also cleans logged-out
            // users.
            Map<String, UserDetails> userDetailsMap = securityCoreService.getOnlineUserDetails();

            for (UserDetails userDetails : userDetailsMap.values()) {
                if (userDetails instanceof PlatformUserDetails) {
                    PlatformUserDetails details = (PlatformUserDetails) userDetails;
                    if (logger.isDebugEnabled()) {
                        logger.debug("listen event SystemMenuChangeEvent, clean user[{}] menuitem cache.", details);
                    }
                    // Every online platform user has their menu cache cleared, whatever their
                    // roles. Details of other types are only logged.
                    details.getUserAuthorizationMenuManagerial().clearMenuItemFunctionsCache();
                } else {
                    logger.warn("listen event SystemMenuChangeEvent, unknown userDetails user[{}], cannot change.", userDetails);
                }
            }

        } else if (event instanceof UserInformationChangeEvent) {
            UserInformationChangeEvent e = (UserInformationChangeEvent) event;
            String username = e.getUserName();
            // Drops the user from the core service cache instead of updating the details in place.
            securityCoreServiceSearcheBean.getBean().removeUserFromCache(username);
            if (logger.isDebugEnabled()) {
                logger.debug("用户信息变更事件 UserInformationChangeEvent change username Invalidate: " + username);
            }
        } else if (event instanceof MenuItemPrivilegesUpdateEvent) {
            MenuItemPrivilegesUpdateEvent e = (MenuItemPrivilegesUpdateEvent) event;
            String menuitem = e.getMenuItem();
            if (logger.isInfoEnabled()) {
                logger.info("菜单权限发生变化，重新加载角色URL映射关系 (Publishing event MenuItemPrivilegesUpdateEvent update menuitem Privileges) : " + menuitem);
            }
            // Only the URL map is rebuilt here. The caches of online users are left untouched.
            reloadRoleUrlAuthorities();
        }
    }


    @Override
    public Operator execGetOperatorByCredentials(Object credentials) {
        // Null credentials return null without calling the DAO. Other values are passed to it as
        // their toString() form.
        if (credentials == null) {
            return null;
        }
        return createOperatorByUserObject(userDao.getOperatorByCredentials(credentials.toString()));
    }

    @Override
    public Operator execGetOperatorByCreditId(String creditId) {
        return createOperatorByUserObject(userDao.getOperatorByCreditId(creditId));
    }

    protected Operator createOperatorByUserObject(User user) {
        return user == null ? null : new OperatorImpl(user);
    }

    @Override
    public void execBindOperatorCredentials(Long userId, Object credentials) {
        // Null credentials are passed to the DAO as null. Any other value is passed as its string
        // form.
        userDao.execBindOperatorCredentials(userId, credentials == null ? null : credentials.toString());
    }

    @Override
    public String execBindOperatorCredit(Long userId, Object credit) {
        // credit must be a Credit instance, or the cast throws ClassCastException.
        return userDao.execBindOperatorCreditId(userId, (Credit) credit);
    }

    @Override
    public String[] getRoleNames() {
        Set<String> roles = new HashSet<String>();

        // Role names come only from the URL map, so a role with no mapped URL is left out.
        // Example: /a -> {R1, ROLE_ADMIN} and /b -> {R1} give {R1, ROLE_ADMIN}.
        for (Set<String> rs : urlAuthorities.values()) {
            roles.addAll(rs);
        }
        return roles.toArray(new String[0]);
    }

    @Override
    public UserAuthorizationMenuManagerial createUserAuthorizationMenuManagerial(PlatformUserDetails userdetails) {
        return new UserAuthorizationMenuManagerialImpl(userdetails);
    }

    @Override
    public void execAddMenuVisitLog(Operator operator, IMenuItem menuItem) {
        // menuItem is dereferenced before operator is checked, so a null menuItem fails even when
        // operator is also null.
        String menuTitle = menuItem.getTitle();
        String menuId = menuItem.getId();
        // A request with no operator is logged and returns early, so no hit is recorded.
        if (operator == null) {
            PlatformLogger.info("未知用户打开菜单", "未知用户请求打开菜单“" + menuTitle + "”，不应该出现该日志。");
            return;
        }

        PlatformLogger.info(operator, "用户打开菜单", menuItem.getTitle());
        if (recordMenuHits) {
            // Menus whose alias equals NO_HITS_MENU_ALIAS are logged but never counted as hits.
            if (NO_HITS_MENU_ALIAS.equals(menuItem.getAlias())) {
                logger.info("当前菜单【{}】,别名【{}】,url【{}】,不记录点击数", menuItem.getTitle(), menuItem.getAlias(), menuItem.getUrl());
            } else {
                MenuHits menuHits = new MenuHits();
                // The operator id must be a Long, or this cast throws ClassCastException.
                menuHits.setUserID(((Long) operator.getOperatorId()));
                menuHits.setMenuID(menuId);

                menuHitsManager.addMenuHits(menuHits);
            }
        }

    }
}
