/*
 * Builds a read-only text input that calls a calendar function on click, and names the calendar
 * script and stylesheet a page needs for it.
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

/**
 * 日期扩展字段
 */
public class DateExtField implements ExtField {
	
	/**
	 * Shared static lists, filled once at class load and returned without copying.
	 */
	private static Collection<String> jsPath = new ArrayList<String>();
	private static Collection<String> cssPath = new ArrayList<String>();
	static {
		jsPath.add("/pub/script/MyCalendar/Calendar.js");
		
		cssPath.add("/pub/script/MyCalendar/css/default.css");
	}

	@Override
	public String getHtml(Environment env, Map<String, Object> params) throws TemplateModelException {
		StringBuffer html = new StringBuffer();
		// readonly blocks direct typing in the browser, and the click handler calls openCalendar
		// with the input element itself.
		html.append("<input type='text' onclick='openCalendar(this)' readonly='readonly'");
		if (params.containsKey("id")) {
			SimpleScalar id = (SimpleScalar) params.get("id");
			html.append(" id='").append(StringUtil.XHTMLEnc(id.getAsString())).append("'");
		}
		if (params.containsKey("name")) {
			SimpleScalar name = (SimpleScalar) params.get("name");
			html.append(" name='").append(StringUtil.XHTMLEnc(name.getAsString())).append("'");
		}
		// id, name and value are each optional and escaped with XHTMLEnc. For example, name d and
		// value a&b add name='d' value='a&amp;b'. Each argument must be a string scalar, or the
		// cast fails.
		if (params.containsKey("value")) {
			SimpleScalar value = (SimpleScalar) params.get("value");
			html.append(" value='").append(StringUtil.XHTMLEnc(value.getAsString())).append("'");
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
