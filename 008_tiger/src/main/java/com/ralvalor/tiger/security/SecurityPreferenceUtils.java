/*
 * Reads the security module's settings from the preference manager, keyed by the module id of the
 * injected module context. Both collaborators arrive through instance setters but are kept in
 * static fields, so the static accessors work only after the container has called setModuleContext
 * and setPreferenceManager. Typed reads go through getPreference, which turns a missing preference
 * into PreferenceNotFoundException. The variants with a default value catch any failure and log
 * it. Higher-level accessors then cast, clamp or parse these values, for example by splitting
 * semicolon-separated lists into styles and roles.
 */
package com.ralvalor.tiger.security;

import com.ralvalor.tiger.core.common.IPreference;
import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;
import com.ralvalor.tiger.plugin.preference.IPreferenceManager;
import com.ralvalor.tiger.plugin.preference.PreferenceNotFoundException;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;

public class SecurityPreferenceUtils implements ModuleContextAware {
    protected static transient Log LOGGER = LogFactory.getLog(SecurityPreferenceUtils.class);
    public static final String DEFAULT_PASSWORD_KEY = "tiger.security.defaultUserPassword";
    public static final String DEFAULT_USERROLE_KEY = "tiger.security.defaultUserRole";

    protected static ModuleContext MODULE_CONTEXT;
    protected static IPreferenceManager PREFERENCE_MANAGER;

    /**
     * Throws rather than returning null, so a missing preference never reaches callers as null; a
     * preference whose value is null still passes.
     */
    private static final IPreference getPreference(String key) {
        IPreference preference = PREFERENCE_MANAGER.getPreference(MODULE_CONTEXT.getModuleId(), key);
        if (preference == null) {
            throw new PreferenceNotFoundException(MODULE_CONTEXT.getModuleId(), key);
        } else {
            return preference;
        }
    }

    /**
     * The cast fails with ClassCastException when the stored value is not a Long.
     */
    protected static final Long getLongValue(String key) {
        return (Long) getPreference(key).getValue();
    }

    protected static final String getStringValue(String key) {
        return (String) getPreference(key).getValue();
    }

    protected static final Boolean getBooleanValue(String key) {
        return (Boolean) getPreference(key).getValue();
    }

    /**
     * Any exception is logged under the key and replaced by defaultValue. This covers a missing
     * preference, a wrong value type, or unset collaborators.
     */
    protected static final Long getLongValue(String key, Long defaultValue) {
        try {
            return (Long) getPreference(key).getValue();
        } catch (Exception e) {
            LOGGER.warn(key, e);
            return defaultValue;
        }
    }

    protected static final String getStringValue(String key, String defaultValue) {
        try {
            return (String) getPreference(key).getValue();
        } catch (Exception e) {
            LOGGER.warn(key, e);
            return defaultValue;
        }
    }

    protected static final Boolean getBooleanValue(String key, Boolean defaultValue) {
        try {
            return (Boolean) getPreference(key).getValue();
        } catch (Exception e) {
            LOGGER.warn(key, e);
            return defaultValue;
        }
    }

    /**
     * Only a missing preference yields null; other failures still propagate.
     */
    protected static final Serializable getValueIfAny(String key) {
        try {
            return getPreference(key).getValue();
        } catch (PreferenceNotFoundException e) {
            return null;
        }
    }

    public void setModuleContext(ModuleContext moduleContext) throws BeansException {
        MODULE_CONTEXT = moduleContext;
    }

    /**
     * 是否允许使用用户组授权
     */
    public static Boolean allowUseGroupAuth() {
        return getBooleanValue("tiger.security.allowUseGroup");
    }

    /**
     * 是否允许使用机构管理
     */
    public static Boolean allowUseDepartment() {
        return getBooleanValue("tiger.security.allowUseDepartment");
    }

    /**
     * 是否用Cookie记住界面样式
     */
    public static Boolean rememberStyleCookie() {
        return getBooleanValue("tiger.security.rememberStyleCookie");
    }

    /**
     * 用户免登录认证Remember me cookies有效时间.
     */
    public static int getCookiesValidity() {
        // A preference with a null value maps to 0; a missing one throws from getLongValue.
        Long value = getLongValue("tiger.security.cookiesValidity");
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    /**
     * 分配用户角色时每页显示用户数.
     */
    public static int getAssignUser() {
        Long value = getLongValue("tiger.security.assignUser");
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    /**
     * 用户管理每页显示用户数.
     */
    public static int getUserManagerPage() {
        Long value = getLongValue("tiger.security.userManagerPage");
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    /**
     * 机构用户管理是否显示机构下所有用户
     */
    public static Boolean getShowOrgAllUser() {
        return getBooleanValue("tiger.security.showOrgAllUser");
    }

    /**
     * 用户菜单点击数是否实时提交
     */
    public static Boolean isActualTimeCommit() {
        // A period of zero or less means hits are committed at once, so the batch timer task is
        // not started.
        return getCommitPeriod() <= 0;
    }

    /**
     * 是否记录用户菜单点击数
     */
    public static Boolean isRecordMenuHits() {
        // A delay of zero or less switches hit recording off entirely.
        return getCommitDelay() > 0;
    }

    /**
     * 菜单信息提交延迟时间(毫秒)
     */
    public static long getCommitDelay() {
        // Unboxes the Long, so a preference whose value is null raises NullPointerException here.
        return getLongValue("tiger.security.commitDelay");
    }

    /**
     * 菜单信息间隔时间(毫秒)
     */
    public static long getCommitPeriod() {
        return getLongValue("tiger.security.commitPeriod");
    }

    /**
     * 快捷菜单显示的个数
     */
    public static int getShortcutMenuCount() {
        // Falls back to 5 only when the stored value is null.
        Long value = getLongValue("tiger.security.shortcutMenuCount");
        if (value == null) {
            return 5;
        }
        return value.intValue();
    }

    /**
     * 常用菜单显示的个数
     */
    public static int getCommonlyUsedMenuCount() {
        Long value = getLongValue("tiger.security.commonlyUsedMenuCount");
        if (value == null) {
            return 5;
        }
        return value.intValue();
    }

    public static String getDefaultUserPassword() {
        return getStringValue(DEFAULT_PASSWORD_KEY);
    }

    /**
     * 角色管理的状态级别，只允许0、1、2，其他值按2处理
     */
    public static int getRoleState() {
        // A missing or unreadable preference defaults to 2. Values outside 0..2, such as 3 or -1,
        // are logged and also become 2.
        Long value = getLongValue("tiger.security.roleState", 2L);
        if (value == null || value.intValue() < 0 || value.intValue() > 2) {
            LOGGER.warn("角色管理的状态级别只能设置为0、1、2，您设置的值为：" + value);
            return 2;
        } else {
            return value.intValue();
        }
    }

    /**
     * Read-only view of one style entry parsed by getSysStyleDefine.
     */
    public static interface SystemStyle {
        String getName();

        String getTitle();

        String getImg();
    }

    static class SystemStyleImpl implements SystemStyle {
        private String name;
        private String title;
        private String img;

        public SystemStyleImpl(String name, String title, String img) {
            this.name = name;
            this.title = title;
            this.img = img;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getImg() {
            return img;
        }

    }

    /**
     * @return the system styles Map.(name->{@link SystemStyle})
     */
    public static Map<String, SystemStyle> getSysStyleDefine() {
        // Parses name:title[:img] entries separated by ';'. For "a:Blue:a.png;b:Red" the map holds
        // a->(a, Blue, a.png) and b->(b, Red, null), in that order, because LinkedMap keeps
        // insertion order. Parts are trimmed, and a later entry with the same name replaces the
        // earlier value.
        String sysStyles = getStringValue("tiger.security.sysStyleDefine");
        Map<String, SystemStyle> map = new LinkedMap();

        if (StringUtils.isNotBlank(sysStyles)) {
            String[] styles = StringUtils.split(sysStyles, ';');

            for (String sty : styles) {
                String[] def = StringUtils.split(sty, ':');
                // An entry with one part or with more than three, such as "a", is logged and
                // skipped.
                if (def.length < 2 || def.length > 3) {
                    LOGGER.warn(sty);
                } else {
                    map.put(def[0].trim(), new SystemStyleImpl(def[0].trim(), def[1].trim(), (def.length == 3 ? def[2]
                            .trim() : null)));
                }
            }
        }

        // Guarantees a non-empty result: a blank setting, or one with no valid entry, yields a
        // single "default" style with an empty title and no image.
        if (map.isEmpty()) {
            map.put("default", new SystemStyleImpl("default", "", null));
        }

        return map;
    }
    
    /**
     * 获取默认用户角色信息
     */
    public static Collection<String> getDefaultUserRoles() {
        // Roles are split on ';' but not trimmed, so "admin; user" gives "admin" and " user". A
        // blank setting gives an empty list.
        String userRoles = SecurityPreferenceUtils.getStringValue(DEFAULT_USERROLE_KEY);
        Collection<String> defaultRoles = new LinkedList<String>();
        if (StringUtils.isNotBlank(userRoles)) {
            String[] roles = StringUtils.split(userRoles, ';');
            for (String role : roles) {
                defaultRoles.add(role);
            }

        }
        return defaultRoles;
    }

    public void setPreferenceManager(IPreferenceManager preferenceManager) {
        PREFERENCE_MANAGER = preferenceManager;
    }
}
