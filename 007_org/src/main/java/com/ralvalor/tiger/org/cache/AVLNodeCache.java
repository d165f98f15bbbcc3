/*
 * Typed wrapper over an ICache that stores values under serializable keys, so the org caches read
 * nodes as E instead of casting each result themselves.
 */
package com.ralvalor.tiger.org.cache;

import com.ralvalor.tiger.extend.cache.ICache;

import java.io.Serializable;

/**
 * 基于ICache的节点缓存
 */
public class AVLNodeCache<E extends Serializable> implements Serializable {
    private static final long serialVersionUID = 9021252583877690794L;
    private ICache cache = null;

    public AVLNodeCache(ICache cache) {
        this.cache = cache;
    }

    public boolean containsKey(Serializable key) {
        return this.cache.isKeyInCache(key);
    }

    public void put(Serializable key, E value) {
        this.cache.put(key, value);
    }

    /**
     * The cast is unchecked; a stored value of another type only fails, as a ClassCastException,
     * where the caller uses it as E.
     */
    @SuppressWarnings("unchecked")
    public E get(Serializable key) {
        return (E) this.cache.getValue(key);
    }

    public boolean remove(Serializable key) {
        return this.cache.remove(key);
    }
}
