/*
 * Looks up DynamicBean instances directly in the Spring contexts held by the platform context. A
 * null module id searches the platform's own application context, and any other id searches that
 * module's context. setPlatformContext must run before any lookup, since both paths read
 * tigerContext. A lookup fails with PlatformException when the module is unknown, the bean is null
 * or the bean is not a DynamicBean.
 */
package com.ralvalor.tiger.iam.utils.memory;

import com.ralvalor.tiger.core.PlatformException;
import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.module.ModuleContext;

import org.springframework.beans.BeansException;

/***
 * 应用程序实例动态调用工厂
 * 
 */
public class DynamicBeanFactory2Impl implements PlatformContextAware, DynamicBeanFactory {

    /** tiger平台上下文 */
    protected PlatformContext tigerContext;

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.DynamicBeanFactory#getDynamicBean(java .lang.String, java.lang.String)
     */
    @Override
    public DynamicBean getDynamicBean(String moduleId, String beanId) {
        // No module id means the bean is looked up in the platform-wide application context.
        if (moduleId == null) {
            Object bean = tigerContext.getApplicationContext().getBean(beanId);
            if (bean == null)
                throw new PlatformException("bean[" + beanId + "] not found in tiger context.");
            if (bean instanceof DynamicBean)
                return (DynamicBean) bean;
            else
                throw new PlatformException("bean[" + beanId + "] not instanceof DynamicBean.");
        }
        ModuleContext moduleContext = tigerContext.getModuleContext(moduleId);
        if (moduleContext == null)
            throw new PlatformException("module[" + moduleId + "] not found.");
        Object bean = moduleContext.getApplicationContext().getBean(beanId);
        if (bean == null)
            throw new PlatformException("bean[" + beanId + "] not found in moudle[" + moduleId + "].");
        if (bean instanceof DynamicBean)
            return (DynamicBean) bean;
        else
            throw new PlatformException("bean[" + beanId + "] in moudle[" + moduleId + "] not instanceof DynamicBean.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.DynamicBeanFactory#getDynamicBean(java .lang.String)
     */
    @Override
    public DynamicBean getDynamicBean(String beanPath) {
        // Splits at the first dot: "crm.userService" gives module "crm" and bean "userService",
        // and "a.b.c" gives module "a" and bean "b.c". A path with no dot, or one starting with a
        // dot, is looked up whole with no module.
        int index = beanPath.indexOf('.');
        String moduleId = null;
        String beanId = beanPath;
        if (index > 0) {
            moduleId = beanId.substring(0, index);
            beanId = beanId.substring(index + 1);
        }
        return this.getDynamicBean(moduleId, beanId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvalor.tiger.core.context.PlatformContextAware#setPlatformContext (com.ralvalor.tiger.core.context.PlatformContext)
     */
    @Override
    public void setPlatformContext(PlatformContext tigerContext) throws BeansException {
        this.tigerContext = tigerContext;
    }

}
