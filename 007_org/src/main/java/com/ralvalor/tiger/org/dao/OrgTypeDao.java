/*
 * Data access contract for OrgType entities, adding nothing beyond BaseDao.
 */
package com.ralvalor.tiger.org.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.org.entity.OrgType;

public interface OrgTypeDao extends BaseDao<OrgType> {

}
