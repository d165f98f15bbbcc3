/*
 * Hands out a new PlatformLogger for the given class on each call; nothing is cached.
 */
package com.ralvalor.tiger.log;

/**
 * 操作日志的获取
 */
public final class PlatformLoggerFactory {

	private PlatformLoggerFactory() {
	}

	public static PlatformLogger getPlatformLogger(Class<?> clazz) {
		return new PlatformLogger(clazz);
	}
}
