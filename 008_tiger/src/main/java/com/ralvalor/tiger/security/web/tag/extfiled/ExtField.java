package com.ralvalor.tiger.security.web.tag.extfiled;

import freemarker.core.Environment;
import freemarker.template.TemplateModelException;

import java.util.Collection;
import java.util.Map;

/**
 * 扩展字段
 */
public interface ExtField {

	/**
	 * 获得自身的 html 代码
	 */
	String getHtml(Environment env, Map<String, Object> params) throws TemplateModelException;
	
	/**
	 * 获得本字段的 JS 文件地址
	 */
	Collection<String> getJSPath();
	
	/**
	 * 获得本字段的 CSS 文件地址
	 */
	Collection<String> getCSSPath();
}
