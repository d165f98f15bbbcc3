package com.ralvalor.tiger.extend.security;

import java.util.Date;

/**
 * 在线会话信息
 */
public interface PlatformSessionInformation {

	String getSessionId();

	Object getPrincipal();

	Date getLastRequest();
}
