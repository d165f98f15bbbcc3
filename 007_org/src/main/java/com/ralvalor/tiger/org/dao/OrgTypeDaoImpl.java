/*
 * Hibernate OrgType data access; every operation is inherited from the sequence base DAO.
 */
package com.ralvalor.tiger.org.dao;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.org.entity.OrgType;

public class OrgTypeDaoImpl extends HibernateSequenceBaseDaoImpl<OrgType> implements OrgTypeDao {

}
