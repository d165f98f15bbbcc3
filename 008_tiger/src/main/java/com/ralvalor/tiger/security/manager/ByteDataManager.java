package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.ByteData;

/**
 * 通用数据储存
 */
public interface ByteDataManager extends BaseManager<ByteData> {
	
}
