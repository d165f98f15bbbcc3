/*
 * Keeps its own registry of DynamicBean instances, grouped by module id and then by bean id, which
 * the BeanSearch2 superclass fills through regeditBean. Lookups with a module id read only that
 * registry. Lookups without one go to the application context of tigerContext, a field this class
 * inherits. Paths split at the first dot, and each miss the code detects ends in
 * PlatformException.
 */
package com.ralvalor.tiger.iam.utils.memory;

import com.ralvalor.tiger.core.PlatformException;
import com.ralvalor.tiger.core.context.module.dependent.BeanSearch2;

import java.util.HashMap;
import java.util.Map;

/***
 * 应用程序实例动态调用工厂
 *
 */
public class DynamicBeanFactoryImpl extends BeanSearch2<DynamicBean> implements DynamicBeanFactory {

    /**
     * Maps module id to a map of bean id to bean. Each inner map is created when its module
     * registers its first bean.
     */
    private final Map<String, Map<String, DynamicBean>> beans = new HashMap<String, Map<String, DynamicBean>>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralvalor.tiger.core.context.module.dependent.BeanSearch2#regeditBean (java.lang.String, java.lang.String, java.lang.Object)
     */
    @Override
    protected void regeditBean(String moduleId, String beanId, DynamicBean bean) {
        Map<String, DynamicBean> moduleBeans = beans.get(moduleId);
        if (moduleBeans == null) {
            moduleBeans = new HashMap<String, DynamicBean>();
            beans.put(moduleId, moduleBeans);
        }
        // Registering the same bean id twice in a module keeps the later bean.
        moduleBeans.put(beanId, bean);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.DynamicBeanFactory#getDynamicBean(java .lang.String, java.lang.String)
     */
    @Override
    public DynamicBean getDynamicBean(String moduleId, String beanId) {
        if (moduleId == null) {
            Object bean = tigerContext.getApplicationContext().getBean(beanId);
            if (bean == null)
                throw new PlatformException("bean[" + beanId + "] not found in tiger context.");
            if (bean instanceof DynamicBean)
                return (DynamicBean) bean;
            else
                throw new PlatformException("bean[" + beanId + "] not instanceof DynamicBean.");
        }
        // A module with no registered beans and a missing bean id are reported as two distinct
        // errors.
        Map<String, DynamicBean> moduleBeans = beans.get(moduleId);
        if (moduleBeans == null)
            throw new PlatformException("module[" + moduleId + "] no DynamicBean.");
        DynamicBean dynamicBean = moduleBeans.get(beanId);
        if (dynamicBean == null)
            throw new PlatformException("module[" + moduleId + "] not found DynamicBean[" + beanId + "].");
        return dynamicBean;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.DynamicBeanFactory#getDynamicBean(java .lang.String)
     */
    @Override
    public DynamicBean getDynamicBean(String beanPath) {
        // "m.b" looks up bean "b" in module "m", while "b" or ".b" goes to the platform context
        // with the whole string as the bean id.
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
     * @see com.ralvalor.tiger.core.context.module.dependent.BeanSearch2#getScope()
     */
    @Override
    protected Scope getScope() {
        return Scope.tigerCONTEXT;
    }

}
