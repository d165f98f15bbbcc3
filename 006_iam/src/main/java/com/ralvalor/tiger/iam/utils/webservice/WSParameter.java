/*
 * Plain serializable holder describing one parameter of a web service operation; all three fields
 * are free strings filled through the setters, and nothing here checks the mode value.
 */
package com.ralvalor.tiger.iam.utils.webservice;

import java.io.Serializable;

/**
 * Web服务操作的一个参数：名称、类型（QName的local part）及方向（IN、OUT、INOUT）
 */
public class WSParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String dataType;

	private String mode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
