/*
 * Implemented by beans that PlatformContextImpl hands itself to before their initialization.
 */
package com.ralvalor.tiger.core.context;

import org.springframework.beans.BeansException;

/**
 * 需要平台上下文的bean
 */
public interface PlatformContextAware {

	void setPlatformContext(PlatformContext platformContext) throws BeansException;
}
