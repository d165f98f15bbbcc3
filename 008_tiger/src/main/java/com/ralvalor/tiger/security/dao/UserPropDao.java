package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.UserProp;

/**
 * 操作人属性DAO
 * 
 */
public interface UserPropDao extends BaseDao<UserProp> {

}
