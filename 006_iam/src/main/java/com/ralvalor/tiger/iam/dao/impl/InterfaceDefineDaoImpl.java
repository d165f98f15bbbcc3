package com.ralvalor.tiger.iam.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.iam.dao.InterfaceDefineDao;
import com.ralvalor.tiger.iam.entity.IfaceDefine;

/**
 * 定义接口DAO实现
 * 
 */
public class InterfaceDefineDaoImpl extends HibernateSequenceBaseDaoImpl<IfaceDefine> 
	implements InterfaceDefineDao {
	
}
