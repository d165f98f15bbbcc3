/*
 * Unchecked platform error whose message is built from the module id that was looked up.
 */
package com.ralvalor.tiger.core;

/**
 * 模块不存在
 */
public class ModuleNotFoundException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public ModuleNotFoundException(String moduleId) {
		super("module '" + moduleId + "' not found.");
	}
}
