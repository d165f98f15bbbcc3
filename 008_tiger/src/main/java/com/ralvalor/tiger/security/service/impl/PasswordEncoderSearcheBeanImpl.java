/*
 * Picks the PasswordEncoder to use. An encoder registered through regeditBean takes precedence,
 * and only one may be registered. Otherwise getBean falls back to a BCryptPasswordEncoder default,
 * which setDefaultBean can replace. getScope and getScopeInModule report Scope.CONTEXT and the
 * single module id held in sourceModuleId.
 */
package com.ralvalor.tiger.security.service.impl;

import com.ralvalor.tiger.core.context.module.dependent.BeanSearch;
import com.ralvalor.tiger.security.service.PasswordEncoderSearcheBean;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class PasswordEncoderSearcheBeanImpl extends BeanSearch<PasswordEncoder> implements PasswordEncoderSearcheBean {
    
    private PasswordEncoder defaultBean = new BCryptPasswordEncoder();
    private PasswordEncoder extBean;
    private String sourceModuleId = "tiger-security-core";
    
    public void setDefaultBean(PasswordEncoder defaultBean) {
        this.defaultBean = defaultBean;
    }

    @Override
    protected void regeditBean(PasswordEncoder source) {
        // A second registration throws, even when it passes the same instance again, so at most
        // one extension encoder replaces the default.
        if (extBean != null) {
            throw new RuntimeException("找到多个PasswordEncoder实现。");
        }
        extBean = source;
    }

    protected Scope getScope() {
        return Scope.CONTEXT;
    }

    protected Collection<String> getScopeInModule() {
        return Arrays.asList(sourceModuleId);
    }

    @Override
    public PasswordEncoder getBean() {
        // With nothing registered the default is returned, so the result is null only if
        // setDefaultBean was given null.
        return extBean == null ? defaultBean : extBean;
    }
}
