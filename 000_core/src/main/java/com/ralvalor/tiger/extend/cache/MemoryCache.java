/*
 * ICache backed by a ConcurrentHashMap inside the process. put stamps each entry with its expiry
 * time, and reads drop an entry lazily once that time has passed.
 */
package com.ralvalor.tiger.extend.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内存中的缓存，过期时间（秒）大于0时元素到期后失效
 */
public class MemoryCache implements ICache {

	private final String name;

	private final int expire;

	/**
	 * 键 → {值, 到期时间}
	 */
	private final Map<Serializable, Object[]> store = new ConcurrentHashMap<Serializable, Object[]>();

	public MemoryCache(String name, int expire) {
		this.name = name;
		this.expire = expire;
	}

	public Object getNativeCache() {
		return store;
	}

	public String getCacheName() {
		return name;
	}

	public String getCacheType() {
		return "memory";
	}

	public int getExpire() {
		return expire;
	}

	public IElement get(Serializable key) {
		if (key == null) {
			return null;
		}
		Object[] entry = store.get(key);
		if (entry == null) {
			return null;
		}
		// An expired entry is removed on this read. isKeyInCache and getValue both go through here
		// too.
		if ((Long) entry[1] < System.currentTimeMillis()) {
			store.remove(key);
			return null;
		}
		return new SimpleElement(key, entry[0]);
	}

	public Object getValue(Serializable key) {
		IElement element = get(key);
		return element == null ? null : element.getValue();
	}

	public void put(IElement element) {
		put(element.getKey(), element.getValue());
	}

	public void put(Serializable key, Object value) {
		// An expire of 60 stored at time t gives t + 60000 ms, while 0 or less never expires.
		// 1000L makes the product a long, since int multiplication would overflow past about
		// 2147483 seconds.
		long expireAt = expire > 0 ? System.currentTimeMillis() + expire * 1000L : Long.MAX_VALUE;
		store.put(key, new Object[] {value, expireAt});
	}

	public boolean remove(Serializable key) {
		return store.remove(key) != null;
	}

	public boolean isKeyInCache(Serializable key) {
		return get(key) != null;
	}

	public void removeAll() {
		store.clear();
	}
}
