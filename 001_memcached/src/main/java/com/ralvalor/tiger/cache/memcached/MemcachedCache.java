/*
 * Adapts MemCache to the ICache interface by turning Serializable keys into strings with toString
 * and wrapping hits in SimpleElement. All reads, writes and deletes pass through the single
 * MemCache that the constructor builds with this cache's name and expiry.
 */
package com.ralvalor.tiger.cache.memcached;

import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.IElement;
import com.ralvalor.tiger.extend.cache.SimpleElement;

import java.io.Serializable;

import net.spy.memcached.MemcachedClient;

public class MemcachedCache implements ICache {
	private final String name;
	private final MemCache memCache;
	private final int expire;
	
	public MemcachedCache(String name,int expire, MemcachedClient memcachedClient) {
		this.name = name;
		this.expire = expire;
		this.memCache = new MemCache(name, expire, memcachedClient);
	}
	
	@Override
	public MemCache getNativeCache() {
		return memCache;
	}
	
	public String getCacheName() {
		return name;
	}

	public String getCacheType() {
		return "memcached";
	}

	public IElement get(Serializable key) {
		// A null key returns null before any lookup, because getValue would fail on it.
		if(key == null) {
			return null;
		}
		
		Object e = getValue(key);
		if(e == null) {
			return null;
		}
		return new SimpleElement(key, e);
	}

	public Object getValue(Serializable key) {
		return memCache.get(key.toString());
	}

	public void put(IElement e) {
		put(e.getKey(), e.getValue());
	}

	public void put(Serializable key, Object value) {
		memCache.put(key.toString(), value);
	}

	public int getExpire() {
		return expire;
	}

	/**
	 * Returns true whether or not the key existed, since the result of the delete is not checked.
	 */
	public boolean remove(Serializable key) {
		memCache.delete(key.toString());
		return true;
	}

	public boolean isKeyInCache(Serializable key) {
		IElement e = get(key);
		return e != null;
	}

	public void removeAll() {
		memCache.clear();
	}

}
