/*
 * Keeps the module context in a static field when the container calls setModuleContext, so static
 * dictionary helpers can look up beans by id.
 */
package com.ralvalor.tiger.dict.utils;

import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;

import org.springframework.beans.BeansException;

/**
 * 保存模块上下文，供字典工具类获取 Bean
 */
public class CodeManagerBeanUtil implements ModuleContextAware {

    private static ModuleContext moduleContext = null;

    @Override
    public void setModuleContext(ModuleContext moduleContext) throws BeansException {
        CodeManagerBeanUtil.moduleContext = moduleContext;
    }

    /**
     * setModuleContext must have run before this is called, since the static context starts as
     * null.
     */
    protected static Object getBean(String beanId) {
        return moduleContext.getBean(beanId);
    }
}
