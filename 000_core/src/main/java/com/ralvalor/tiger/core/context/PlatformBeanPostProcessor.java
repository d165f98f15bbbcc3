/*
 * Hooks that PlatformContextImpl calls on context refresh, before and after every
 * PlatformInitializingBean runs.
 */
package com.ralvalor.tiger.core.context;

/**
 * 在平台初始化（PlatformInitializingBean）前后调用的bean
 */
public interface PlatformBeanPostProcessor {

	void postProcessBeforePlatformInitialization() throws Exception;

	void postProcessAfterPlatformInitialization() throws Exception;
}
