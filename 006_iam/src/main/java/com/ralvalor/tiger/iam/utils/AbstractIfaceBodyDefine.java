/*
 * Base for the per-type definition beans, which are filled from an interface's definition JSON. It
 * holds parameter defaults by name, a parameter order, the locked parameter names and a priority;
 * until set, these are null, null, null and 0.
 */
package com.ralvalor.tiger.iam.utils;

import java.util.Map;

/**
 * 各类接口定义JSON的共同部分：参数默认值、参数顺序、锁定（只用默认值）的参数及优先级
 */
public abstract class AbstractIfaceBodyDefine implements IfaceBodyDefine {

	private Map<String, String> parameters;

	/**
	 * Name kept as spelled, because the bean property it forms is paraOradering.
	 */
	private String[] paraOradering;

	private String[] locks;

	private int priority;

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String[] getParaOradering() {
		return paraOradering;
	}

	public void setParaOradering(String[] paraOradering) {
		this.paraOradering = paraOradering;
	}

	public String[] getLocks() {
		return locks;
	}

	public void setLocks(String[] locks) {
		this.locks = locks;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
