package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.NoticeDao;
import com.ralvalor.tiger.security.entity.SysNotice;

/**
 * 通知 Dao 实现
 * 
 */
public class NoticeDaoImpl extends HibernateSequenceBaseDaoImpl<SysNotice> implements NoticeDao {

}
