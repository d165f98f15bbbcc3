/*
 * Builds a plain text input from optional id, name and value arguments, and needs no extra scripts
 * or styles.
 */
package com.ralvalor.tiger.security.web.tag.extfiled.impl;

import com.ralvalor.tiger.security.web.tag.extfiled.ExtField;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 普通文本输入框
 */
public class TextExtField implements ExtField {

	@Override
	public String getHtml(Environment env, Map<String, Object> params) throws TemplateModelException {
		StringBuffer html = new StringBuffer();
		// Each attribute is added only when its key is present and is escaped with XHTMLEnc. For
		// example, only name x<y gives <input type='text' name='x&lt;y' />. Arguments must be
		// string scalars, or the cast fails.
		html.append("<input type='text'");
		if (params.containsKey("id")) {
			SimpleScalar id = (SimpleScalar) params.get("id");
			html.append(" id='").append(StringUtil.XHTMLEnc(id.getAsString())).append("'");
		}
		if (params.containsKey("name")) {
			SimpleScalar name = (SimpleScalar) params.get("name");
			html.append(" name='").append(StringUtil.XHTMLEnc(name.getAsString())).append("'");
		}
		if (params.containsKey("value")) {
			SimpleScalar value = (SimpleScalar) params.get("value");
			html.append(" value='").append(StringUtil.XHTMLEnc(value.getAsString())).append("'");
		}
		html.append(" />");
		return html.toString();
	}

	@Override
	public Collection<String> getCSSPath() {
		// Empty immutable lists tell callers there is nothing extra to include for this field.
		return Collections.emptyList();
	}

	@Override
	public Collection<String> getJSPath() {
		return Collections.emptyList();
	}

}
