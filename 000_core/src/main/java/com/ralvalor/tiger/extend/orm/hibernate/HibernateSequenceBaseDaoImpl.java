/*
 * Extends the Hibernate DAO so that save assigns a primary key from a database sequence when the
 * entity has none. The sequence SQL comes from the session factory's dialect and runs through the
 * JdbcTemplate.
 */
package com.ralvalor.tiger.extend.orm.hibernate;

import java.io.Serializable;

import org.hibernate.EntityMode;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;

/**
 * 保存前从数据库序列取下一个值作为主键（主键为空或0时）。序列名默认为“表名_SEQ”。
 */
public abstract class HibernateSequenceBaseDaoImpl<T> extends HibernateBaseDaoImpl<T> {

	private String sequenceName;

	public String getSequenceName() {
		// Resolved once from the persister's table name, so table T_USER gives T_USER_SEQ. The
		// class metadata must be an AbstractEntityPersister.
		if (sequenceName == null) {
			AbstractEntityPersister persister = (AbstractEntityPersister) getClassMetadata();
			sequenceName = persister.getTableName() + "_SEQ";
		}
		return sequenceName;
	}

	/**
	 * 序列的下一个值
	 */
	public Long nextId() {
		// The dialect supplies the select statement that fetches the next value.
		String sql = ((SessionFactoryImplementor) getSessionFactory()).getDialect().getSequenceNextValString(
				getSequenceName());
		return getJdbcTemplate().queryForObject(sql, Long.class);
	}

	@Override
	public T save(T entity) {
		ClassMetadata metadata = getClassMetadata();
		Serializable id = metadata.getIdentifier(entity, EntityMode.POJO);
		// Null or numeric zero counts as unset: an id of 0 becomes the next sequence value, while
		// an id of 5 is kept.
		if (id == null || (id instanceof Number && ((Number) id).longValue() == 0)) {
			metadata.setIdentifier(entity, nextId(), EntityMode.POJO);
		}
		return super.save(entity);
	}
}
