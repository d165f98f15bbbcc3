/*
 * Beans whose afterLoaderPlatformContext runs when PlatformContextImpl's context refreshes.
 */
package com.ralvalor.tiger.core.context;

/**
 * 所有模块加载完成后初始化的bean
 */
public interface PlatformInitializingBean {

	void afterLoaderPlatformContext() throws Exception;
}
