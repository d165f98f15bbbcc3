/*
 * Beans that are given the context of the module whose XML defines them.
 */
package com.ralvalor.tiger.core.context.module;

import org.springframework.beans.BeansException;

/**
 * 需要所属模块上下文的bean
 */
public interface ModuleContextAware {

	void setModuleContext(ModuleContext moduleContext) throws BeansException;
}
