/*
 * Wraps a detached bean and decides, for each property and the chosen mode, whether its value
 * replaces the persistent one. The default mode is MIDDLE.
 */
package com.ralvalor.tiger.extend.orm;

import java.util.HashSet;
import java.util.Set;

/**
 * 更新对象：指明更新时从bean复制哪些属性
 * <ul>
 * <li>MIN：只复制include的属性</li>
 * <li>MIDDLE：复制非空属性及include的属性</li>
 * <li>MAX：复制所有属性</li>
 * </ul>
 */
public class Updater<T> {

	public enum UpdateMode {
		MAX, MIDDLE, MIN
	}

	private final T bean;

	private final Set<String> includeProperties = new HashSet<String>();

	private UpdateMode updateMode = UpdateMode.MIDDLE;

	protected Updater(T bean) {
		this.bean = bean;
	}

	public static <T> Updater<T> create(T bean) {
		return new Updater<T>(bean);
	}

	public Updater<T> include(String property) {
		includeProperties.add(property);
		return this;
	}

	/**
	 * 是否复制该属性
	 */
	public boolean isUpdate(String property, Object value) {
		// Trace in MIDDLE mode with include("age"): name "a" is copied, age null is copied because
		// it is included, and email null is skipped.
		switch (updateMode) {
		case MIN:
			return includeProperties.contains(property);
		case MAX:
			return true;
		default:
			return value != null || includeProperties.contains(property);
		}
	}

	public T getBean() {
		return bean;
	}

	public void setUpdateMode(UpdateMode updateMode) {
		this.updateMode = updateMode;
	}
}
