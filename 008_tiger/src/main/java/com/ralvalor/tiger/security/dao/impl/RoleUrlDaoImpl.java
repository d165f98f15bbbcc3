package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.RoleUrlDao;
import com.ralvalor.tiger.security.entity.RoleUrl;

/**
 * 角色URL
 * 
 */
public class RoleUrlDaoImpl extends HibernateSequenceBaseDaoImpl<RoleUrl> implements RoleUrlDao {

}
