/*
 * Base for platform events. As a Spring ApplicationEvent, it needs a non-null source and records
 * its creation time.
 */
package com.ralvalor.tiger.core.context;

import org.springframework.context.ApplicationEvent;

/**
 * 平台事件，由PlatformContext.publishEvent发给每个PlatformListener
 */
public abstract class PlatformEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public PlatformEvent(Object source) {
		super(source);
	}
}
