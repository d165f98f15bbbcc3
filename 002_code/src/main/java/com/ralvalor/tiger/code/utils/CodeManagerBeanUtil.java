/*
 * Keeps the module context handed in by the container in a static field, so static helpers can
 * look up beans by name.
 */
package com.ralvalor.tiger.code.utils;

import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;

import org.springframework.beans.BeansException;

/**
 *
 * 得到自定义Spring容器的Bean,CodeManagerBeanUtil.
 * 
 */
public class CodeManagerBeanUtil implements ModuleContextAware {
	
	private static ModuleContext moduleContext = null;

	@Override
    public void setModuleContext(ModuleContext context)
            throws BeansException {
    	moduleContext = context;
    }
	
	/**
	 * 
	 * 根据名称获取Bean.
	 * 
	 * @param beanId bean名称
	 * @return bean对象
	 */
	protected static Object getBean(String beanId) {
		// Fails with NullPointerException if called before setModuleContext has run.
		return moduleContext.getBean(beanId);
	}
}
