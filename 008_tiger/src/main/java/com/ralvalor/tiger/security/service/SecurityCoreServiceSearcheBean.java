package com.ralvalor.tiger.security.service;

import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.security.PlatformSecurityCoreService;

/**
 * 安全核心服务容器。
 *
 */
public interface SecurityCoreServiceSearcheBean extends PublicBean {
    
    /**
     * 获取SecurityCoreService。
     */
    PlatformSecurityCoreService getBean();
}
