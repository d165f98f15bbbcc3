/*
 * Holds one cache entry as a final key and value. The key must be Serializable, but serializing
 * the element also needs the Object value to be serializable.
 */
package com.ralvalor.tiger.extend.cache;

import java.io.Serializable;

/**
 * 缓存元素
 */
public class SimpleElement implements IElement, Serializable {

	private static final long serialVersionUID = 1L;

	private final Serializable key;

	private final Object value;

	public SimpleElement(Serializable key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Serializable getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
