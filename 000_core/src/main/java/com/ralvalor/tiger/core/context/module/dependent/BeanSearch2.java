/*
 * Base for beans that, once the platform is initialized, collect every bean of their generic type
 * from the module contexts. PlatformContextImpl injects the platform context and later calls
 * afterLoaderPlatformContext. That method walks the modules and passes each match, with its module
 * id and bean id, to regeditBean.
 */
package com.ralvalor.tiger.core.context.module.dependent;

import com.ralvalor.tiger.core.context.PlatformContext;
import com.ralvalor.tiger.core.context.PlatformContextAware;
import com.ralvalor.tiger.core.context.PlatformInitializingBean;
import com.ralvalor.tiger.core.context.module.ModuleContext;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台加载完成后，在模块中查找某类型的bean，逐个交给regeditBean（带模块id和bean id）。
 * Scope.CONTEXT只查找getScopeInModule列出的模块，Scope.tigerCONTEXT查找所有模块。
 */
public abstract class BeanSearch2<T> implements PlatformContextAware, PlatformInitializingBean {

	public enum Scope {
		CONTEXT, tigerCONTEXT
	}

	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected PlatformContext tigerContext;

	public void setPlatformContext(PlatformContext platformContext) {
		this.tigerContext = platformContext;
	}

	protected Scope getScope() {
		return Scope.tigerCONTEXT;
	}

	protected Collection<String> getScopeInModule() {
		return null;
	}

	protected abstract void regeditBean(String moduleId, String beanId, T bean);

	@SuppressWarnings("unchecked")
	public void afterLoaderPlatformContext() throws Exception {
		// The type is read from the generic superclass, so the runtime class must directly extend
		// BeanSearch2 or BeanSearch with a concrete class argument. For example, class X extends
		// BeanSearch<Foo> searches for Foo.
		Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		Collection<String> modules = getScopeInModule();
		for (ModuleContext moduleContext : tigerContext.getAllModuleContext()) {
			// With Scope.CONTEXT, a null module list skips every module. With the default
			// tigerCONTEXT, the list is ignored.
			if (getScope() == Scope.CONTEXT && (modules == null || !modules.contains(moduleContext.getModuleId()))) {
				continue;
			}
			for (Map.Entry<String, T> bean : moduleContext.getBeansOfType(type).entrySet()) {
				regeditBean(moduleContext.getModuleId(), bean.getKey(), bean.getValue());
			}
		}
	}
}
