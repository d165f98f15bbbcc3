/*
 * Bean for an HTTP POST interface definition: the target address and whether the body is sent as a
 * form or as JSON text.
 */
package com.ralvalor.tiger.iam.utils.webpost;

import com.ralvalor.tiger.iam.utils.AbstractIfaceBodyDefine;

/**
 * HTTP POST接口的定义：地址（可含${…}模板），keyValueType为表单提交，否则提交JSON文本
 */
public class Webpost extends AbstractIfaceBodyDefine {

	private String url;

	/**
	 * Defaults to false, so JSON text is sent unless this is set.
	 */
	private boolean keyValueType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isKeyValueType() {
		return keyValueType;
	}

	public void setKeyValueType(boolean keyValueType) {
		this.keyValueType = keyValueType;
	}
}
