/*
 * Platform event whose source is the Hibernate session factory. The source is typed as Object, so
 * listeners must cast it themselves.
 */
package com.ralvalor.tiger.plugin.hibernate;

import com.ralvalor.tiger.core.context.PlatformEvent;

/**
 * Hibernate的SessionFactory已创建，可以读取数据
 */
public class HibernateSessionFactoryCreatedEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	public HibernateSessionFactoryCreatedEvent(Object sessionFactory) {
		super(sessionFactory);
	}
}
