/*
 * Returns the current time as epoch milliseconds, boxed into a Long.
 */
package com.ralvalor.tiger.commons.lang;

/**
 * 日期工具
 */
public final class DateFormatUtils {

	private DateFormatUtils() {
	}

	/**
	 * 当前时间（毫秒）
	 */
	public static Long getLongDate() {
		return System.currentTimeMillis();
	}
}
