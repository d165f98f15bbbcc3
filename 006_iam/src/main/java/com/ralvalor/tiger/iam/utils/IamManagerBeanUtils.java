/*
 * Keeps the Spring application context in a static field when Spring calls setApplicationContext,
 * then fetches the bean named dynamicBeanFactory on first request and caches it for later calls.
 */
package com.ralvalor.tiger.iam.utils;

import com.ralvalor.tiger.iam.utils.memory.DynamicBeanFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IamManagerBeanUtils implements ApplicationContextAware {
	protected static ApplicationContext staticContext;

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		staticContext = context;
	}

	private static DynamicBeanFactory dynamicBeanFactory = null;

	public static final DynamicBeanFactory getDynamicBeanFactory() {

		if (dynamicBeanFactory == null) {
			// Requires setApplicationContext to have run first; while staticContext is still null
			// this line throws NullPointerException.
			dynamicBeanFactory = (DynamicBeanFactory) staticContext.getBean("dynamicBeanFactory");
		}

		return dynamicBeanFactory;
	}
}
