/*
 * Named cache with an expiry in seconds. It supports lookup by key, store, remove, presence tests
 * and clearing, and exposes its backing store.
 */
package com.ralvalor.tiger.extend.cache;

import java.io.Serializable;

/**
 * 平台缓存
 */
public interface ICache {

	Object getNativeCache();

	String getCacheName();

	String getCacheType();

	/**
	 * 过期时间（秒），0为不过期
	 */
	int getExpire();

	IElement get(Serializable key);

	Object getValue(Serializable key);

	void put(IElement element);

	void put(Serializable key, Object value);

	boolean remove(Serializable key);

	boolean isKeyInCache(Serializable key);

	void removeAll();
}
