/*
 * Gives static access to the security module's internal beans. The container injects the module
 * context once through setModuleContext. Each static getter then looks a bean up by its id in that
 * shared context and casts it to the expected type.
 */
package com.ralvalor.tiger.security;

import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.security.manager.MenuHitsManager;
import com.ralvalor.tiger.security.manager.MenuItemManager;
import com.ralvalor.tiger.security.service.DepartmentService;

import org.springframework.beans.BeansException;

/**
 * 权限管理模块的内部使用的Bean的访问
 */
public class SecurityBeanUtils implements ModuleContextAware, PublicBean {
    /**
     * Shared by all callers; getBean needs it set before first use.
     */
    private static ModuleContext moduleContext = null;

    public void setModuleContext(ModuleContext moduleContext) throws BeansException {
        SecurityBeanUtils.moduleContext = moduleContext;
    }
    
    protected static Object getBean(String beanId) {
        return moduleContext.getBean(beanId);
    }
    
    /**
     * @return {@link MenuItemManager}
     */
    public static MenuItemManager getMenuItemManager() {
        MenuItemManager menuItemManager = (MenuItemManager)getBean("menuItemManager");
        return menuItemManager;
    }
    
    /**
     * @return {@link MenuHitsManager}
     */
    public static MenuHitsManager getMenuHitsManager() {
        MenuHitsManager menuHitsManager = (MenuHitsManager)getBean("menuHitsManager");
        return menuHitsManager;
    }
    
    /**
     * Unchecked cast: the caller gets whatever bean the context holds under this id.
     */
    public static DepartmentService<? super Object> getDepartmentService() {
        return (DepartmentService<? super Object>)getBean("departmentService");
    }
    
}
