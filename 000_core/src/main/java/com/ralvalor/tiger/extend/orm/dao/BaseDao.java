/*
 * Declares the data operations on one entity type that HibernateBaseDaoImpl implements. They cover
 * lookups by id, condition, property or example, paged reads returning a Pagination, and saves,
 * updates and deletes.
 */
package com.ralvalor.tiger.extend.orm.dao;

import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.Updater;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 实体的基础数据操作
 */
public interface BaseDao<T> {

	T get(Serializable id);

	T findById(Serializable id);

	List<T> findById(Serializable... ids);

	List<T> findAll();

	/**
	 * beginIndex is the zero-based first row and count is the page size. The conditions filter the
	 * rows and, for the page query, also order them.
	 */
	Pagination<T> findAll(int beginIndex, int count, Condition... conditions);

	List<T> findByCondition(Condition... conditions);

	int countByCondition(Condition... conditions);

	/**
	 * 唯一符合条件的实体，没有时为null
	 */
	T findUniqueByCondition(Condition... conditions);

	/**
	 * 属性等于给定值（多个值时为其中之一）的实体
	 */
	List<T> findByProperty(String property, Object... values);

	/**
	 * Counts rows that match the same rule findByProperty uses.
	 */
	int countByProperty(String property, Object... values);

	T findUniqueByProperty(String property, Object value);

	/**
	 * 按样例查询，like为真时字符串属性模糊匹配
	 */
	Pagination<T> findByEntity(T entity, boolean like, int beginIndex, int count);

	T save(T entity);

	int saveAll(Collection<T> entities);

	T update(T entity);

	T updateByUpdater(Updater<T> updater);

	void delete(T entity);

	/**
	 * The Hibernate implementation returns the size of the given collection.
	 */
	int deleteAll(Collection<T> entities);

	T deleteById(Serializable id);

	int deleteById(Serializable... ids);

	int deleteByProperty(String property, Object... values);

	T createNewEntity();
}
