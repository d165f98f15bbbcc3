/*
 * Bean for a JavaBean interface definition: how to get the target object, by class name or bean
 * id, and which method to call on it.
 */
package com.ralvalor.tiger.iam.utils.memory;

import com.ralvalor.tiger.iam.utils.AbstractIfaceBodyDefine;

/**
 * JavaBean接口的定义：beanType为classname时按类名新建对象，否则按beanId（模块.bean）取程序的bean；methodName形如name(String,int)
 */
public class Memory extends AbstractIfaceBodyDefine {

	private String beanType;

	private String className;

	private String beanId;

	private String methodName;

	public String getBeanType() {
		return beanType;
	}

	public void setBeanType(String beanType) {
		this.beanType = beanType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
