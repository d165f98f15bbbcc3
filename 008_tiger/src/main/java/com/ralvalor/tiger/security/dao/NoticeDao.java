package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.SysNotice;

/**
 * 通知 Dao
 * 
 */
public interface NoticeDao extends BaseDao<SysNotice> {
	
}
