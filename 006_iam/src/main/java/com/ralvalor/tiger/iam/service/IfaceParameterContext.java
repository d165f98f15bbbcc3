package com.ralvalor.tiger.iam.service;

import java.util.Map;

/**
 * 接口参数环境
 * 
 */
public interface IfaceParameterContext {
	
	/** 对比参数 */
	public final static String CONTEXT_COMPARE_PARA = "p";
	
	/** 对比定义默认值(参数取d开头的参数名称) */
	public final static String CONTEXT_COMPARE_DEFINE = "d";
	
	/**
	 * 获取参数及其对应值
	 * 
	 * @return
	 */
	public Map<String, Object> getParameterValue();
	
}
