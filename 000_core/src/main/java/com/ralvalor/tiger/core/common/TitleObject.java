/*
 * Any object that exposes a serializable id and a display title.
 */
package com.ralvalor.tiger.core.common;

import java.io.Serializable;

/**
 * 有标题的对象
 */
public interface TitleObject {

	Serializable getId();

	String getTitle();
}
