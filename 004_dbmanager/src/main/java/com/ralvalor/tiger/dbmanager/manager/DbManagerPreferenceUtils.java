/*
 * Reads the statement-kind permissions for the SQL runner from boolean preferences, each with its
 * own fallback. Only create falls back to true, so select and insert start off here even though
 * ScriptRunner's fields default them to on.
 */
package com.ralvalor.tiger.dbmanager.manager;

import com.ralvalor.tiger.plugin.preference.PlatformCorePreferenceUtils;

public class DbManagerPreferenceUtils extends PlatformCorePreferenceUtils {

	public boolean isAllowCreate() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.create", true);
	}

	public boolean isAllowDrop() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.drop", false);
	}

	public boolean isAllowAlter() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.alter", false);
	}

	public boolean isAllowSelect() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.select", false);
	}

	public boolean isAllowInsert() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.insert", false);
	}

	public boolean isAllowUpdate() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.update", false);
	}

	public boolean isAllowDelete() {
		return getBooleanValue("tiger.dbmanager.exesql.allow.delete", false);
	}

}
