/*
 * Receives every event passed to PlatformContext.publishEvent, one listener after another.
 */
package com.ralvalor.tiger.core.context;

/**
 * 平台事件的监听者
 */
public interface PlatformListener {

	void onPlatformEvent(PlatformEvent event);
}
