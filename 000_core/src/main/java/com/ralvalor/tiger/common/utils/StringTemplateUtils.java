/*
 * Renders a FreeMarker template given as a string against a parameter map, using one shared
 * configuration.
 */
package com.ralvalor.tiger.common.utils;

import java.io.StringWriter;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * 用FreeMarker编译字符串模板（如“${name}”）
 */
public final class StringTemplateUtils {

	/**
	 * Shared by every call. Its settings are fixed in the static block, before any call can use
	 * it.
	 */
	private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_22);

	static {
		// numbers and booleans as programs write them (1234567, true), not formatted for people
		CONFIGURATION.setNumberFormat("computer");
		CONFIGURATION.setBooleanFormat("c");
	}

	private StringTemplateUtils() {
	}

	public static String parseTemplate(String template, Map<String, Object> parameters) throws Exception {
		StringWriter out = new StringWriter();
		// The template is parsed again on each call. Syntax errors and undefined variables surface
		// as the thrown exception.
		new Template("template", template, CONFIGURATION).process(parameters, out);
		return out.toString();
	}
}
