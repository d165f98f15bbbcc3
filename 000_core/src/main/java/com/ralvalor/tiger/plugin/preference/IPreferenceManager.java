package com.ralvalor.tiger.plugin.preference;

import com.ralvalor.tiger.core.ModuleNotFoundException;
import com.ralvalor.tiger.core.common.IPreference;

import java.io.Serializable;
import java.util.Map;

/**
 * 各模块的参数设置：模块定义的参数及其当前值
 */
public interface IPreferenceManager {

	/**
	 * 参数，模块没有该参数时为null
	 */
	IPreference getPreference(String moduleId, String key) throws ModuleNotFoundException;

	/**
	 * 模块的所有参数，按定义的顺序
	 */
	Map<String, IPreference> getPreferences(String moduleId) throws ModuleNotFoundException;

	/**
	 * 修改参数的值并发布PreferenceValueChangeEvent
	 */
	void updatePreference(String moduleId, String key, Serializable value);

	/**
	 * 设置参数的初始值（如数据库中保存的值），不发布事件
	 */
	void initPreferenceValue(String moduleId, String key, Serializable value);
}
