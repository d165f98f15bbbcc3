/*
 * Looks up preferences of the owning module from IPreferenceManager on every read and keeps no
 * local copy, so updates show at once. Both the module context and the manager must be injected
 * before any read.
 */
package com.ralvalor.tiger.plugin.preference;

import com.ralvalor.tiger.core.common.IPreference;
import com.ralvalor.tiger.core.context.module.ModuleContext;
import com.ralvalor.tiger.core.context.module.ModuleContextAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取所属模块的参数，每次读取当前值
 */
public class PlatformCorePreferenceUtils implements ModuleContextAware {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	private ModuleContext moduleContext;

	private IPreferenceManager preferenceManager;

	public void setModuleContext(ModuleContext moduleContext) {
		this.moduleContext = moduleContext;
	}

	public void setPreferenceManager(IPreferenceManager preferenceManager) {
		this.preferenceManager = preferenceManager;
	}

	/**
	 * A null preference means the module lacks the key and becomes PreferenceNotFoundException. A
	 * ModuleNotFoundException from the manager passes through.
	 */
	protected Object getValue(String key) {
		IPreference preference = preferenceManager.getPreference(moduleContext.getModuleId(), key);
		if (preference == null) {
			throw new PreferenceNotFoundException(moduleContext.getModuleId(), key);
		}
		return preference.getValue();
	}

	protected String getStringValue(String key) {
		Object value = getValue(key);
		return value == null ? null : value.toString();
	}

	/**
	 * 整数参数，没有值时为0
	 */
	protected int getIntegerValue(String key) {
		Object value = getValue(key);
		// A stored value must be a Number: a Long 5 gives 5, and a non-number throws
		// ClassCastException.
		return value == null ? 0 : ((Number) value).intValue();
	}

	protected boolean getBooleanValue(String key, boolean defaultValue) {
		try {
			Object value = getValue(key);
			// A missing key falls back to the default with a logged warning, and a null value also
			// gives the default. A non-Boolean value throws ClassCastException.
			return value == null ? defaultValue : (Boolean) value;
		} catch (PreferenceNotFoundException e) {
			logger.warn(e.getMessage());
			return defaultValue;
		}
	}
}
