/*
 * Writes operation log lines through SLF4J under the category "platform." plus the class name, for
 * example platform.com.a.Foo. Lines read "alice [title] content", with "-" for a null operator, or
 * "[title] content" when no operator is given.
 */
package com.ralvalor.tiger.log;

import com.ralvalor.tiger.core.common.Operator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志：每行记下操作员、标题和内容
 */
public class PlatformLogger {

	private final Logger logger;

	/**
	 * Package-private, so other packages get instances through PlatformLoggerFactory.
	 */
	PlatformLogger(Class<?> clazz) {
		this.logger = LoggerFactory.getLogger("platform." + clazz.getName());
	}

	private static String operatorName(Operator operator) {
		return operator == null ? "-" : operator.getUsername();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void info(String title, String content) {
		logger.info("[{}] {}", title, content);
	}

	public void info(Operator operator, String title, String content) {
		logger.info("{} [{}] {}", operatorName(operator), title, content);
	}

	public void warn(Operator operator, String title, String content) {
		logger.warn("{} [{}] {}", operatorName(operator), title, content);
	}
}
