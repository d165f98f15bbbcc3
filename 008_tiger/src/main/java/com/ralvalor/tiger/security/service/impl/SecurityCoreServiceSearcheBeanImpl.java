/*
 * Chooses the PlatformSecurityCoreService that other beans use. It accepts at most one
 * implementation through regeditBean, within the CONTEXT scope and the tiger-security-core module.
 * When none was registered, it falls back to the injected defaultBean.
 */
package com.ralvalor.tiger.security.service.impl;

import com.ralvalor.tiger.core.context.module.dependent.BeanSearch;
import com.ralvalor.tiger.extend.security.PlatformSecurityCoreService;
import com.ralvalor.tiger.security.service.SecurityCoreServiceSearcheBean;

import java.util.Arrays;
import java.util.Collection;

public class SecurityCoreServiceSearcheBeanImpl extends BeanSearch<PlatformSecurityCoreService> implements SecurityCoreServiceSearcheBean {

    private PlatformSecurityCoreService defaultBean;

    private PlatformSecurityCoreService extBean;
    private String sourceModuleId = "tiger-security-core";

    public void setDefaultBean(PlatformSecurityCoreService defaultBean) {
        this.defaultBean = defaultBean;
    }

    @Override
    protected void regeditBean(PlatformSecurityCoreService extBean) {
        // A second registration throws instead of replacing the first one.
        if (this.extBean != null) {
            throw new RuntimeException("找到多个PlatformSecurityCoreService实现。");
        }
        this.extBean = extBean;
    }

    @Override
    protected Scope getScope() {
        return Scope.CONTEXT;
    }

    @Override
    public PlatformSecurityCoreService getBean() {
        // defaultBean must be injected. Without it, this warning would throw a
        // NullPointerException. The warning is logged on every call while no other implementation
        // is registered.
        if (extBean == null) {
            logger.warn("未找到Platform安全管理核心依赖bean[{}]，使用默认bean:{}", PlatformSecurityCoreService.class, defaultBean.getClass());
            return defaultBean;
        } else {
            return extBean;
        }
    }

    @Override
    protected Collection<String> getScopeInModule() {
        return Arrays.asList(sourceModuleId);
    }
}
