package com.ralvalor.tiger.iam.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.iam.entity.IfaceDefine;

/**
 * 定义接口DAO
 */
public interface InterfaceDefineDao extends BaseDao<IfaceDefine> {
	
}
