package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.UserModelExtFieldDao;
import com.ralvalor.tiger.security.entity.UserModelExtField;

/**
 * <p>Title: 用户扩展属性操作</p>
 */
public class UserModelExtFieldDaoImpl extends HibernateSequenceBaseDaoImpl<UserModelExtField> implements
		UserModelExtFieldDao {

}
