package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.ByteData;

/**
 * 安全模块二进制数据的基础DAO定义
 */
public interface ByteDataDao extends BaseDao<ByteData> {}
