package com.ralvalor.tiger.iam.service;

/**
 * 动态参数获取器，供已过期的动态调用方法使用
 * 
 */
public interface DynamicParameterValueGetter extends IfaceParameterContext {
	
}
