/*
 * Spring bean that stands for one module. Its module id and name go into a ModuleInfo. Its own
 * bean name and bean factory let it tell which bean definitions share its source resource.
 * containsBeanDefinition performs that test, and both getBeansOfType and PlatformContextImpl's
 * module injection rely on it. Menus and preferences are held as resources for other code to read.
 */
package com.ralvalor.tiger.core.context.module;

import com.ralvalor.tiger.core.adapter.ModuleInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

/**
 * 一个模块：在模块的Spring XML中声明，同一XML中定义的bean属于该模块。
 * 模块还可以有菜单定义和参数定义（classpath上的JSON）。
 */
public class ModuleContextImpl implements ModuleContext, BeanNameAware, BeanFactoryAware, ApplicationContextAware {

	/**
	 * Created once, and getModuleInfo returns this same instance, so setModuleId and setName
	 * change what callers already hold.
	 */
	private final ModuleInfo moduleInfo = new ModuleInfo();

	private Resource menus;

	private Resource preferences;

	private String beanName;

	private ConfigurableListableBeanFactory beanFactory;

	private ApplicationContext applicationContext;

	public void setModuleId(String moduleId) {
		moduleInfo.setModuleId(moduleId);
	}

	public void setName(String name) {
		moduleInfo.setName(name);
	}

	public String getModuleId() {
		return moduleInfo.getModuleId();
	}

	public ModuleInfo getModuleInfo() {
		return moduleInfo;
	}

	public Resource getMenus() {
		return menus;
	}

	public void setMenus(Resource menus) {
		this.menus = menus;
	}

	public Resource getPreferences() {
		return preferences;
	}

	public void setPreferences(Resource preferences) {
		this.preferences = preferences;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setBeanFactory(BeanFactory beanFactory) {
		// Needs a ConfigurableListableBeanFactory for merged definitions and type lookup; any
		// other factory fails here with ClassCastException.
		this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public Object getBean(String beanId) {
		return beanFactory.getBean(beanId);
	}

	/**
	 * 该bean是否定义在本模块的XML中
	 */
	public boolean containsBeanDefinition(String beanId) {
		if (!beanFactory.containsBeanDefinition(beanId)) {
			return false;
		}
		// Resource descriptions are compared as text, so two beans declared in the same module XML
		// match. A bean whose definition has no description never matches.
		String resource = beanFactory.getMergedBeanDefinition(beanId).getResourceDescription();
		return resource != null && resource.equals(beanFactory.getMergedBeanDefinition(beanName).getResourceDescription());
	}

	@SuppressWarnings("unchecked")
	public <T> Map<String, T> getBeansOfType(Class<T> type) {
		Map<String, T> result = new LinkedHashMap<String, T>();
		// Prototype beans are left out and eager initialization is allowed, so getBean may create
		// a lazy singleton. The LinkedHashMap keeps the factory's name order.
		for (String name : beanFactory.getBeanNamesForType(type, false, true)) {
			if (containsBeanDefinition(name)) {
				result.put(name, (T) beanFactory.getBean(name));
			}
		}
		return result;
	}
}
