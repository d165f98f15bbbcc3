/*
 * Insertion-ordered map type used for passing interface arguments.
 */
package com.ralvalor.tiger.iam.utils;

import java.util.LinkedHashMap;

/**
 * 传递参数表
 */
public class IfaceArgumentsMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -8803455668368211915L;

}
