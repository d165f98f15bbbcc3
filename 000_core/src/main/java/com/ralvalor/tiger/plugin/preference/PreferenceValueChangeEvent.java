/*
 * Event published after a preference value is set, carrying the module id and key so listeners can
 * re-read the new value.
 */
package com.ralvalor.tiger.plugin.preference;

import com.ralvalor.tiger.core.context.PlatformEvent;

/**
 * 参数的值已修改
 */
public class PreferenceValueChangeEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private final String moduleId;

	private final String preferenceKey;

	public PreferenceValueChangeEvent(String moduleId, String preferenceKey) {
		// The preference key is passed as the event source, so the source alone does not identify
		// the module; use getModuleId.
		super(preferenceKey);
		this.moduleId = moduleId;
		this.preferenceKey = preferenceKey;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}
}
