package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.UserPropDao;
import com.ralvalor.tiger.security.entity.UserProp;

/**
 * <p>Title: 用户扩展属性操作</p>
 */
public class UserPropDaoImpl extends HibernateSequenceBaseDaoImpl<UserProp> implements UserPropDao {

}
