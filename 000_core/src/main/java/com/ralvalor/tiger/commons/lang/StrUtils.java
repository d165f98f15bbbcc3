/*
 * String helpers for parsing id lists and for showing plain text as HTML.
 */
package com.ralvalor.tiger.commons.lang;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 字符串工具
 */
public final class StrUtils {

	private StrUtils() {
	}

	/**
	 * 把以分隔符隔开的数字转为Long数组，空文本为空数组
	 */
	public static Long[] stringArrayToLong(String text, char separator) {
		// Commons-lang split returns null for null text and merges adjacent separators, so "1,
		// 2,,3" gives [1, 2, 3]. A part that is not a number throws NumberFormatException.
		String[] parts = StringUtils.split(text, separator);
		if (parts == null) {
			return new Long[0];
		}
		Long[] result = new Long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Long.valueOf(parts[i].trim());
		}
		return result;
	}

	/**
	 * 文本转为HTML：转义特殊字符，换行变为&lt;br/&gt;
	 */
	public static String txt2htm(String text) {
		if (text == null) {
			return "";
		}
		// Escaping runs first so the added <br/> tags survive it. "\r\n" is turned into "\n" first
		// so that it yields one break, not two.
		return StringEscapeUtils.escapeHtml(text).replace("\r\n", "\n").replace("\n", "<br/>");
	}
}
