/*
 * Shorter form of BeanSearch2 for subclasses that need only the bean; a searcher that finds itself
 * skips itself.
 */
package com.ralvalor.tiger.core.context.module.dependent;

/**
 * 平台加载完成后，在模块中查找某类型的bean，逐个交给regeditBean（不带模块id和bean id的版本）
 */
public abstract class BeanSearch<T> extends BeanSearch2<T> {

	protected abstract void regeditBean(T bean);

	@Override
	protected void regeditBean(String moduleId, String beanId, T bean) {
		if (bean != this) {
			regeditBean(bean);
		}
	}
}
