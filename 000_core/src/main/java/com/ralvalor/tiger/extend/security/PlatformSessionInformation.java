package com.ralvalor.tiger.extend.security;

/**
 * 在线会话信息
 */
public interface PlatformSessionInformation {
}
