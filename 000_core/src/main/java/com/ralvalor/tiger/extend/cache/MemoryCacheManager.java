/*
 * Produces in-process caches. Each call builds a new MemoryCache from name and expire. The params
 * map is not used, and the two-argument form passes an empty map.
 */
package com.ralvalor.tiger.extend.cache;

import java.util.Collections;
import java.util.Map;

/**
 * 进程内存缓存的管理
 */
public class MemoryCacheManager implements ICacheManager {

	public ICache createICache(String name, int expire, Map<String, Object> params) {
		return new MemoryCache(name, expire);
	}

	public ICache createICache(String name, int expire) {
		return createICache(name, expire, Collections.<String, Object> emptyMap());
	}
}
