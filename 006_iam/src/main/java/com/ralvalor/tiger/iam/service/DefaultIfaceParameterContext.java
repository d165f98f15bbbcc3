/*
 * Collects invocation parameters in a mutable map, filled one at a time or in bulk. A later put
 * for the same key replaces the earlier value.
 */
package com.ralvalor.tiger.iam.service;

import java.util.HashMap;
import java.util.Map;

/**
 * IfaceParameterContext实现
 * 
 */
public class DefaultIfaceParameterContext implements IfaceParameterContext {
	
	private Map<String, Object> parameterValues = new HashMap<>();

	@Override
	public Map<String, Object> getParameterValue() {
		// Returns the live map, so later additions show through a reference obtained earlier.
		return parameterValues;
	}
	
	/**
	 * 添加参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addParameter(String key, Object value) {
		parameterValues.put(key, value);
	}
	
	/**
	 * 添加参数
	 * 
	 * @param paras
	 */
	public void addParameters(Map<String, Object> paras) {
		parameterValues.putAll(paras);
	}
	
}
