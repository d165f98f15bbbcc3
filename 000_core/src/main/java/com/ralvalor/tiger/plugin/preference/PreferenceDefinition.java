/*
 * Holds one preference's fixed definition together with its current value. The value starts as the
 * default and is the only field that can change after construction.
 */
package com.ralvalor.tiger.plugin.preference;

import com.ralvalor.tiger.core.common.IPreference;

import java.io.Serializable;

/**
 * 模块定义的参数及其当前值
 */
public class PreferenceDefinition implements IPreference, Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final String title;

	private final Class<? extends Serializable> type;

	private final Serializable defaultValue;

	private final boolean modifiable;

	/**
	 * Volatile, so a value set through setValue on one thread is seen by readers on other threads
	 * without locking. The default value stays unchanged, so the original can always be read back.
	 */
	private volatile Serializable value;

	public PreferenceDefinition(String key, String title, Class<? extends Serializable> type,
			Serializable defaultValue, boolean modifiable) {
		this.key = key;
		this.title = title;
		this.type = type;
		this.defaultValue = defaultValue;
		this.modifiable = modifiable;
		this.value = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public Class<? extends Serializable> getType() {
		return type;
	}

	public Serializable getDefaultValue() {
		return defaultValue;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}

	public boolean isModifiable() {
		return modifiable;
	}
}
