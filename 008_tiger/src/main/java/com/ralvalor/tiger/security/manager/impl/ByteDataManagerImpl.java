package com.ralvalor.tiger.security.manager.impl;

import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.security.entity.ByteData;
import com.ralvalor.tiger.security.manager.ByteDataManager;

/**
 * 用于存储二进制数据的接口
 */
public class ByteDataManagerImpl extends BaseManagerImpl<ByteData> implements
        ByteDataManager, PublicBean {
}
