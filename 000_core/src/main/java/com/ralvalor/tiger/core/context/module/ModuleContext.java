/*
 * One module's view of the platform: its id and info, bean lookup, the Spring context holding its
 * beans, and the singleton beans of a type that this module defines.
 */
package com.ralvalor.tiger.core.context.module;

import com.ralvalor.tiger.core.adapter.ModuleInfo;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * 模块上下文：模块的id、信息及bean
 */
public interface ModuleContext {

	String getModuleId();

	ModuleInfo getModuleInfo();

	Object getBean(String beanId);

	/**
	 * 模块的bean所在的Spring上下文
	 */
	ApplicationContext getApplicationContext();

	/**
	 * 本模块定义的某类型的bean（不含原型bean），按bean id
	 */
	<T> Map<String, T> getBeansOfType(Class<T> type);
}
