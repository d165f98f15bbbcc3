/*
 * Builds a bare input for a code field and lists the selector and tree scripts, plus the
 * stylesheet, that a page must include for it.
 */
package com.ralvalor.tiger.security.web.tag.extfiled.impl;

import com.ralvalor.tiger.security.web.tag.extfiled.ExtField;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class CodeExtField implements ExtField {
	
	/**
	 * Static and returned as is, so all instances and callers share these same two lists.
	 */
	private static Collection<String> jsPath = new ArrayList<String>();
	private static Collection<String> cssPath = new ArrayList<String>();
	static {
		jsPath.add("/pub/code/script/code_selector/code_selector.js");
		jsPath.add("/pub/code/ztree/js/jquery.ztree.all-3.2.js");
		
		cssPath.add("/pub/code/script/code_selector/css/default.css");
	}

	@Override
	public String getHtml(Environment env, Map<String, Object> params) throws TemplateModelException {
		StringBuffer html = new StringBuffer();
		html.append("<input");
		// Only id and name are emitted, and a value argument is ignored. Each is escaped with
		// XHTMLEnc inside single quotes; for example, id x and name a'b give <input id='x'
		// name='a&#39;b' />.
		if (params.containsKey("id")) {
			SimpleScalar id = (SimpleScalar) params.get("id");
			html.append(" id='").append(StringUtil.XHTMLEnc(id.getAsString())).append("'");
		}
		if (params.containsKey("name")) {
			SimpleScalar name = (SimpleScalar) params.get("name");
			html.append(" name='").append(StringUtil.XHTMLEnc(name.getAsString())).append("'");
		}
		html.append(" />");
		return html.toString();
	}

	@Override
	public Collection<String> getCSSPath() {
		return cssPath;
	}

	@Override
	public Collection<String> getJSPath() {
		return jsPath;
	}

}
