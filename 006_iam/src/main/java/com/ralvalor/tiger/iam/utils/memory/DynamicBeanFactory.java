package com.ralvalor.tiger.iam.utils.memory;

/***
 * 应用程序实例动态调用工厂
 *
 */
public interface DynamicBeanFactory {

    /***
     * 获取应用程序实例
     *
     * @param moduleId
     * @param beanId
     * @return DynamicBean
     */
    DynamicBean getDynamicBean(String moduleId, String beanId);

    /***
     * 获取应用程序实例
     *
     * @param beanPath
     *            模块id.beanId|beanId
     * @return DynamicBean
     */
    DynamicBean getDynamicBean(String beanPath);
}
