/*
 * Hands out MemcachedCache instances that all share the one client set through setMemcachedClient,
 * so that setter must run before any createICache call. Each call builds a new cache object, and
 * the params map is not read.
 */
package com.ralvalor.tiger.cache.memcached;

import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.ICacheManager;

import java.util.Collections;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcachedCacheManager implements ICacheManager {
	protected final transient Logger logger = LoggerFactory.getLogger(getClass());
	
	private MemcachedClient memcachedClient;
	
	public ICache createICache(String name, int expire,Map<String, Object> params) {
		return new MemcachedCache(name, expire, memcachedClient);
	}

	public ICache createICache(String name, int expire) {
		Map<String, Object> params = Collections.emptyMap();
		return this.createICache(name, expire, params);
	}
	
	public void setMemcachedClient(MemcachedClient memcachedClient) {
		this.memcachedClient = memcachedClient;
	}
}
