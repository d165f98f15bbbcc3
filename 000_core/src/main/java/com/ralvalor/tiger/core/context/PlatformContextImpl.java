/*
 * Spring-side core of the platform. As a bean post-processor, it gives PlatformContextAware beans
 * this context and gives ModuleContextAware beans their owning module. It finds module contexts
 * and platform listeners by scanning the Spring context on each call. On its own context's
 * refresh, it runs the startup sequence in the order described on the class. Its only state is the
 * injected ApplicationContext, which every other method depends on.
 */
package com.ralvalor.tiger.core.context;

import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;
import com.ralvalor.tiger.core.context.module.ModuleContextImpl;
import com.ralvalor.tiger.plugin.hibernate.HibernateSessionFactoryCreatedEvent;

import java.util.Collection;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 平台上下文：给PlatformContextAware和ModuleContextAware的bean注入上下文；
 * Spring上下文刷新后依次发布HibernateSessionFactoryCreatedEvent，调用PlatformBeanPostProcessor
 * 的postProcessBeforePlatformInitialization、PlatformInitializingBean、postProcessAfterPlatformInitialization。
 */
public class PlatformContextImpl implements PlatformContext, ApplicationContextAware, BeanPostProcessor,
		ApplicationListener<ContextRefreshedEvent> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformContextImpl.class);

	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		if (bean instanceof PlatformContextAware) {
			((PlatformContextAware) bean).setPlatformContext(this);
		}
		if (bean instanceof ModuleContextAware) {
			// A bean belongs to a module when its definition came from the same resource as that
			// module's bean. If several modules match, each setModuleContext call replaces the
			// previous one, so the last match wins.
			for (ModuleContextImpl module : applicationContext.getBeansOfType(ModuleContextImpl.class).values()) {
				if (module.containsBeanDefinition(beanName)) {
					((ModuleContextAware) bean).setModuleContext(module);
				}
			}
		}
		return bean;
	}

	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	public void publishEvent(PlatformEvent event) {
		LOGGER.debug("platform event {}", event);
		// Non-singleton listeners are skipped. The rest run synchronously in the order Spring
		// returns them, and an exception from one stops delivery to those after it.
		for (PlatformListener listener : applicationContext.getBeansOfType(PlatformListener.class, false, true).values()) {
			listener.onPlatformEvent(event);
		}
	}

	public Collection<ModuleContext> getAllModuleContext() {
		return applicationContext.getBeansOfType(ModuleContext.class).values();
	}

	public ModuleContext getModuleContext(String moduleId) {
		// Scans all modules in turn and returns null, rather than throwing, when no id matches.
		for (ModuleContext module : getAllModuleContext()) {
			if (module.getModuleId().equals(moduleId)) {
				return module;
			}
		}
		return null;
	}

	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Spring also delivers child contexts' refresh events to listeners here, so only this
		// context's own refresh starts the sequence.
		if (event.getApplicationContext() != applicationContext) {
			return;
		}
		try {
			for (SessionFactory sessionFactory : applicationContext.getBeansOfType(SessionFactory.class).values()) {
				publishEvent(new HibernateSessionFactoryCreatedEvent(sessionFactory));
			}
			// Fetched once and reused, so the after hook runs on the same processors as the before
			// hook.
			Collection<PlatformBeanPostProcessor> processors = applicationContext.getBeansOfType(
					PlatformBeanPostProcessor.class, false, true).values();
			for (PlatformBeanPostProcessor processor : processors) {
				processor.postProcessBeforePlatformInitialization();
			}
			for (PlatformInitializingBean bean : applicationContext.getBeansOfType(PlatformInitializingBean.class,
					false, true).values()) {
				bean.afterLoaderPlatformContext();
			}
			for (PlatformBeanPostProcessor processor : processors) {
				processor.postProcessAfterPlatformInitialization();
			}
		} catch (RuntimeException e) {
			// Unchecked exceptions pass through unchanged. Checked ones from the hooks are wrapped
			// so the refresh listener can throw them.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("platform initialization failed.", e);
		}
	}
}
