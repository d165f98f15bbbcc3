/*
 * Keeps module preferences in step between the in-memory IPreferenceManager and the Preference
 * rows in the store, and links modules to roles through PreferenceDao. updatePreference keeps a
 * stored row only for a value that differs from its default. It saves, updates or deletes that
 * row, then pushes the converted value to the preference manager. When a
 * HibernateSessionFactoryCreatedEvent arrives, onPlatformEvent loads every stored row into the
 * preference manager, so saved settings replace the defaults once the database is available. Role
 * queries for granting are passed through to SecurityService.
 */
package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.common.utils.PreferenceUtils;
import com.ralvalor.tiger.core.ModuleNotFoundException;
import com.ralvalor.tiger.core.adapter.ModuleInfo;
import com.ralvalor.tiger.core.common.IPreference;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.PlatformEvent;
import com.ralvalor.tiger.core.context.PlatformListener;
import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.plugin.hibernate.HibernateSessionFactoryCreatedEvent;
import com.ralvalor.tiger.plugin.preference.IPreferenceManager;
import com.ralvalor.tiger.security.dao.PreferenceDao;
import com.ralvalor.tiger.security.entity.Preference;
import com.ralvalor.tiger.security.manager.PreferenceManager;
import com.ralvalor.tiger.security.service.SecurityService;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.util.Assert;

/**
 * 用于管理SecurityPlatform各模块的偏好设置信息.
 * 
 */
public class PreferenceManagerImpl extends BaseManagerImpl<Preference>
        implements PreferenceManager, PlatformContextAware, PublicBean,
        PlatformListener {

    /**
     * Supplies every module context for searchModuleInfos.
     */
    private PlatformContext platformContext;

    /**
     * The in-memory preference registry, set by setIPreferenceManager; it is used for lookups,
     * type information and updates.
     */
    private IPreferenceManager iPreferenceManager;

    /**
     * Receives the two role queries passed through by getCanGrantRoles and getCanOperatorRoleIds.
     */
    private SecurityService securityService;

    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlatformContext(PlatformContext context)
            throws BeansException {
        this.platformContext = context;
    }

    /**
     * 获取当前的持久层
     * 
     * @return 偏好设置的持久层对象
     */
    protected PreferenceDao getPreferenceDao() {
        return (PreferenceDao) getDao();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ModuleInfo> searchModuleInfos() {
        // An empty array means no role filter, so every module that has preferences is listed.
        return searchModuleInfos(new Serializable[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ModuleInfo> searchModuleInfos(Serializable... roleIds) {
        Collection<ModuleInfo> moduleInfos = new LinkedList<ModuleInfo>();

        List<String> moduleIds = null;
        // With no role ids, moduleIds stays null and the role filter below is skipped. An empty
        // list from the DAO is different: it filters out every module.
        if (roleIds != null && roleIds.length != 0)
            moduleIds = getPreferenceDao().findModuleIdByRole(roleIds);

        for (ModuleContext moduleContext : platformContext
                .getAllModuleContext()) {
            ModuleInfo moduleInfo = moduleContext.getModuleInfo();
            String moduleId = moduleInfo.getModuleId();

            Map<String, IPreference> modulePres = searchModulePreference(moduleId);
            // A module whose preferences are null (an unknown module) or empty is not listed.
            if (modulePres != null && !modulePres.isEmpty()) {
                if (moduleIds != null) {
                    // The module is added once for each matching id in moduleIds, so an id that
                    // appears twice in the DAO result lists the module twice.
                    for (Iterator<String> it = moduleIds.iterator(); it
                            .hasNext();) {
                        if (moduleId.equals(it.next()))
                            moduleInfos.add(moduleInfo);
                    }
                } else
                    moduleInfos.add(moduleInfo);
            }
        }
        return moduleInfos;
    }

    @Override
    public Map<String, IPreference> searchModulePreference(String moduleId) {
        try {
            return iPreferenceManager.getPreferences(moduleId);
        } catch (ModuleNotFoundException e) {
            // An unknown module is logged and reported as null rather than thrown.
            logger.warn(null, e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execUserModifyPreference(String moduleId,
            String preferenceKey, String preferenceValue) {
        // Returns false for an unknown key and for a key that is not modifiable; only a modifiable
        // preference is written.
        IPreference ipreference = iPreferenceManager.getPreference(moduleId,
                preferenceKey);
        if (ipreference != null) {
            if (!ipreference.isModifiable()) {
                return false;
            } else {
                updatePreference(ipreference, moduleId, preferenceKey,
                        preferenceValue);
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updatePreference(String moduleId, String preferenceKey,
            String preferenceValue) {
        IPreference ipreference = iPreferenceManager.getPreference(moduleId,
                preferenceKey);
        // Unlike execUserModifyPreference, this ignores the modifiable flag, and it does nothing
        // for an unknown key.
        if (ipreference != null)
            updatePreference(ipreference, moduleId, preferenceKey,
                    preferenceValue);
    }

    /**
     * 更新首选项
     * 
     * @param ipreference
     *            IPreference{@link IPreference}
     * @param moduleId
     *            模块ID
     * @param preferenceKey
     *            首选项KEY
     * @param preferenceValue
     *            值的字符串表示
     */
    protected void updatePreference(IPreference ipreference, String moduleId,
            String preferenceKey, String preferenceValue) {
        // 进行详细的类型判断以将字符串的类型转换为相应的类型
        Serializable convertValue = PreferenceUtils.convertPreferenceValue(
                ipreference.getType(), preferenceValue);
        // The typed value is set first, so the default comparison below uses the converted value
        // rather than the string.
        ipreference.setValue(convertValue);

        Preference preference = null;
        List<Preference> preferences = findByCondition(
                Conditions.eq("key", preferenceKey),
                Conditions.eq("module", moduleId));
        // Only the first row matching both key and module is used.
        if (preferences != null && !preferences.isEmpty())
            preference = preferences.get(0);
        // 去设置的值和默认值进行比较，若不一致则表示这些值是用户手动设下来的，需要进行特定的记录。
        if (!ipreference.getValue().equals(ipreference.getDefaultValue())) {
            if (preference == null) {
                // is new, save
                preference = createNewEntity();
                preference.setKey(preferenceKey);
                preference.setModule(moduleId);
                // The raw string is stored, and onPlatformEvent converts it again when loading.
                preference.setValue(preferenceValue);
                save(preference);
            } else {
                preference.setValue(preferenceValue);
                update(preference);
            }
        } else {
            // Setting a value back to its default deletes the row, so the default then applies on
            // the next load.
            if (preference != null) {
                delete(preference);
            }
        }
        // Runs in every branch, after the store has been changed.
        iPreferenceManager.updatePreference(moduleId, preferenceKey,
                convertValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Long> searchRoleIdByModuleId(String moduleid) {
        return getPreferenceDao().findRoleIdByModule(moduleid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateRoleModule(Serializable roleID, String[] moduleIds) {
        getPreferenceDao().updateRoleModule(roleID, moduleIds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateModuleRole(String moduleId, Serializable[] roleIds) {
        getPreferenceDao().updateModuleRole(moduleId, roleIds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlatformEvent(PlatformEvent event) {
        if (event instanceof HibernateSessionFactoryCreatedEvent) {
            // Rows are read in module order; each value is converted by the type of its
            // IPreference and loaded with initPreferenceValue.
            final List<Preference> preferences = findByCondition(Conditions.asc("module"));
            for (Preference preference : preferences) {
                String moduleId = preference.getModule();
                try {
                    {
                        String key = preference.getKey();
                        String value = preference.getValue();

                        IPreference ipreference = iPreferenceManager
                                .getPreference(moduleId, key);
                        if (ipreference != null) {
                            Serializable value_c = PreferenceUtils
                                    .convertPreferenceValue(
                                            ipreference.getType(), value);
                            iPreferenceManager.initPreferenceValue(moduleId,
                                    key, value_c);
                        } else {
                            // A row whose key has no IPreference is logged and skipped.
                            logger.warn("首选项" + key + "不存在！");
                        }
                    }
                } catch (ModuleNotFoundException e) {
                    // An unknown module skips only that row.
                    logger.warn(null, e);
                } catch (NumberFormatException e) {
                    logger.warn(null, e);
                    // A NumberFormatException during conversion stops the loading: Assert.state
                    // throws IllegalStateException, and the remaining rows are not loaded.
                    Assert.state(false, "首选项类型转换失败。");
                }
            }
        }
    }

    public void setIPreferenceManager(IPreferenceManager preferenceManager) {
        iPreferenceManager = preferenceManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<TitleObject> getCanGrantRoles(Serializable userId,
            boolean isAdmin) {
        // Passes the arguments through to SecurityService unchanged.
        return securityService.getCanGrantRoles(userId, isAdmin);
    }

    @Override
    public Collection<Serializable> getCanOperatorRoleIds(String[] roleNames,
            boolean isAdmin) {
        return securityService.getCanOperatorRoleIds(roleNames, isAdmin);
    }
}
