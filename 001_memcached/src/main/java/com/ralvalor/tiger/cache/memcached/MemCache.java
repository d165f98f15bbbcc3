package com.ralvalor.tiger.cache.memcached;

import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * memcach适配接口，调用端通过MemcachedClient操作memcached缓存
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

	/**
	 * Keys are stored as name + ":" + key, so a cache named users with key 42 reads users:42;
	 * several caches can share one server this way.
	 */
	public Object get(String key) {
		String mkey = getKey(key);
	    return memcachedClient.get(mkey);
	}

	public void put(String key, Object value) {
		// A null value is silently dropped rather than stored, so a later get returns null just as
		// for a missing key.
		if(value == null) {
			return;
		}
		
		String mkey = getKey(key);
	    memcachedClient.set(mkey, expire, value);
	}

	/**
	 * Nothing is removed here; only a warning is logged.
	 */
	public void clear() {
	    logger.warn("Memcached unsuport clear operater.");
	}

	public void delete(String key) {
		String mkey = getKey(key);
	    memcachedClient.delete(mkey);
	}
	
	private String getKey(String key) {
		return name+":"+key;
	}
}
