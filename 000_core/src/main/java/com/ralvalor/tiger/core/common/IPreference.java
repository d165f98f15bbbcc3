/*
 * A module setting: its key and title, its value type with default and current value, and whether
 * it may be changed.
 */
package com.ralvalor.tiger.core.common;

import java.io.Serializable;

/**
 * 模块的参数设置项
 */
public interface IPreference {

	String getKey();

	String getTitle();

	/**
	 * 值的类型：Long、String或Boolean
	 */
	Class<? extends Serializable> getType();

	Serializable getDefaultValue();

	Serializable getValue();

	void setValue(Serializable value);

	boolean isModifiable();
}
