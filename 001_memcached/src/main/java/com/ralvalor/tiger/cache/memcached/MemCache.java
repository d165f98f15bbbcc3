/*
 * Wraps one MemcachedClient under a cache name: each get, put and delete prefixes the key with
 * that name, and each put uses one expiry, so caches sharing a client keep separate keys.
 */
package com.ralvalor.tiger.cache.memcached;

import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * memcached适配接口，调用端通过MemcachedClient操作memcached缓存
 */
public class MemCache {
	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	
	private final String name;
	private final int expire;
	private final MemcachedClient memcachedClient;
	
	public MemCache(String name, int expire, MemcachedClient memcachedClient) {
		this.name = name;
		this.expire = expire;
		this.memcachedClient = memcachedClient;
	}

	public Object get(String key) {
	    return memcachedClient.get(getKey(key));
	}

	public void put(String key, Object value) {
		// A null value is dropped without writing, so any old entry stays.
		if(value == null) {
			return;
		}
		
	    memcachedClient.set(getKey(key), expire, value);
	}

	public void clear() {
	    logger.warn("Memcached does not support the clear operation.");
	}

	public void delete(String key) {
	    memcachedClient.delete(getKey(key));
	}
	
	private String getKey(String key) {
		// Name "users" and key "42" give "users:42".
		return name+":"+key;
	}
}
