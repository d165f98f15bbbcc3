/*
 * Enumerates the interface kinds the module can call and builds, once when the class loads, a
 * read-only map from some of those constant names to display labels.
 */
package com.ralvalor.tiger.iam;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口类型
 *
 */
public enum IfaceType {
	/** Web服务接口 */
	WEBSERVICE,
	/** JDBC接口 */
	JDBC,
	/** 提交接口 */
	WEBPOST,
	/** Socket接口 */
	SOCKET,
	/** MQ接口 **/
	MQ,
	/** 内存接口 **/
	MEMORY;
	
	/** 可选的接口类型及其显示名称 */
	public static final Map<String, String> IFACE_TYPE_MAP;
	
	static {
		// LinkedHashMap keeps insertion order, so WEBPOST comes first. SOCKET and MQ get no label
		// entry.
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put(WEBPOST.name(), "Web接口");
		types.put(WEBSERVICE.name(), "WebService");
		types.put(JDBC.name(), "JDBC数据库连接");
		types.put(MEMORY.name(), "JavaBean调用");
		IFACE_TYPE_MAP = Collections.unmodifiableMap(types);
		
	}
}
