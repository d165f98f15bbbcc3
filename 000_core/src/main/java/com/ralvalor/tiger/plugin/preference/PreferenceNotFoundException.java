/*
 * Thrown when a module exists but lacks the requested key; for key "k" in module "m" the message
 * reads preference 'k' not found in module 'm'.
 */
package com.ralvalor.tiger.plugin.preference;

import com.ralvalor.tiger.core.PlatformException;

/**
 * 参数不存在
 */
public class PreferenceNotFoundException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public PreferenceNotFoundException(String moduleId, String key) {
		super("preference '" + key + "' not found in module '" + moduleId + "'.");
	}
}
