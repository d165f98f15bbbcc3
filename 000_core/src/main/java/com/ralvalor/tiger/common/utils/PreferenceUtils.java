/*
 * Converts preference text into the typed value that a preference expects.
 */
package com.ralvalor.tiger.common.utils;

import java.io.Serializable;

/**
 * 参数值的转换
 */
public final class PreferenceUtils {

	private PreferenceUtils() {
	}

	/**
	 * 把文本转换为参数类型（Long、Boolean或String）的值，空文本为null
	 * 
	 * @throws NumberFormatException 文本不是整数
	 */
	public static Serializable convertPreferenceValue(Class<? extends Serializable> type, String value) {
		// Blank text becomes null for Long and Boolean, but a String preference keeps it as it is.
		// Boolean is true only for "true", ignoring case, so "yes" gives false. Any other type
		// gets the text back unchanged.
		if (value == null || (type != String.class && value.trim().length() == 0)) {
			return null;
		}
		if (type == Long.class) {
			return Long.valueOf(value.trim());
		}
		if (type == Boolean.class) {
			return Boolean.valueOf(value.trim());
		}
		return value;
	}
}
