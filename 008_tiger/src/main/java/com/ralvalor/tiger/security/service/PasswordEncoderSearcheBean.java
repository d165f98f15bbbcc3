package com.ralvalor.tiger.security.service;

import com.ralvalor.tiger.core.context.module.dependent.PublicBean;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * PasswordEncoder 搜索容器。
 */
public interface PasswordEncoderSearcheBean extends PublicBean {
    
    /**
     * 获取 PasswordEncoder。
     */
    PasswordEncoder getBean();
}
