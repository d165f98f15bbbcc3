package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.UserModelExtField;

/**
 * 自定义模块扩展字段 DAO 接口
 * 
 */
public interface UserModelExtFieldDao extends BaseDao<UserModelExtField> {

}
