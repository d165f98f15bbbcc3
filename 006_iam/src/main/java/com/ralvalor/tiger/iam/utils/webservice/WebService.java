/*
 * Bean holding the four strings needed to reach one web service call: the WSDL location, the
 * service and port inside it, and the operation name. It adds these to AbstractIfaceBodyDefine and
 * stores them without any checks.
 */
package com.ralvalor.tiger.iam.utils.webservice;

import com.ralvalor.tiger.iam.utils.AbstractIfaceBodyDefine;

/**
 * Web服务接口的定义：WSDL地址、服务、端口及操作
 */
public class WebService extends AbstractIfaceBodyDefine {

	private String wsdlUrl;

	private String serviceName;

	private String portName;

	private String methodName;

	public String getWsdlUrl() {
		return wsdlUrl;
	}

	public void setWsdlUrl(String wsdlUrl) {
		this.wsdlUrl = wsdlUrl;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
