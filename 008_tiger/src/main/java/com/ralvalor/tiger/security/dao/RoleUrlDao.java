package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.RoleUrl;

/**
 * 角色关联的URL对象
 * 
 */
public interface RoleUrlDao extends BaseDao<RoleUrl> {
	
}
