/*
 * Serializable holder of a module's id and display name. ModuleContextImpl fills it from its own
 * properties and hands out that same instance.
 */
package com.ralvalor.tiger.core.adapter;

import java.io.Serializable;

/**
 * 模块信息
 */
public class ModuleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String moduleId;

	private String name;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
