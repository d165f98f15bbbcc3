/*
 * Creates named caches with an expiry in seconds and optional extra parameters.
 */
package com.ralvalor.tiger.extend.cache;

import java.util.Map;

/**
 * 缓存管理：按名称创建缓存
 */
public interface ICacheManager {

	ICache createICache(String name, int expire, Map<String, Object> params);

	ICache createICache(String name, int expire);
}
