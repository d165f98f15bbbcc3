/*
 * Key and value pair as read from or written to an ICache.
 */
package com.ralvalor.tiger.extend.cache;

import java.io.Serializable;

/**
 * 缓存元素
 */
public interface IElement {

	Serializable getKey();

	Object getValue();
}
