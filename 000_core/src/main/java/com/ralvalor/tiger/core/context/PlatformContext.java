/*
 * Access to all module contexts, lookup of one module by id, the Spring context behind them, and
 * delivery of platform events to listeners.
 */
package com.ralvalor.tiger.core.context;

import com.ralvalor.tiger.core.context.module.ModuleContext;

import java.util.Collection;

import org.springframework.context.ApplicationContext;

/**
 * 平台上下文：所有模块及事件发布
 */
public interface PlatformContext {

	void publishEvent(PlatformEvent event);

	Collection<ModuleContext> getAllModuleContext();

	ModuleContext getModuleContext(String moduleId);

	ApplicationContext getApplicationContext();
}
