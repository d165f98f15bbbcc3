package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.ByteDataDao;
import com.ralvalor.tiger.security.entity.ByteData;

/**
 * byte数据扩展接口实现类
 */
public class ByteDataDaoImpl extends HibernateSequenceBaseDaoImpl<ByteData> implements ByteDataDao {}
