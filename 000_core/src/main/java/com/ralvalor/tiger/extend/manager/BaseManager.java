/*
 * Declares business operations on one entity type. Each one mirrors a BaseDao method, except that
 * countByProperty and deleteAll are absent and deleteEntryById and
 * execTransactionProcessingHandler are added.
 */
package com.ralvalor.tiger.extend.manager;

import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.Updater;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 实体的基础业务操作。方法名以find、search、get开头的为只读事务，其余为读写事务。
 */
public interface BaseManager<T> {

	T get(Serializable id);

	T findById(Serializable id);

	List<T> findById(Serializable... ids);

	List<T> findAll();

	Pagination<T> findAll(int beginIndex, int count, Condition... conditions);

	List<T> findByCondition(Condition... conditions);

	int countByCondition(Condition... conditions);

	T findUniqueByCondition(Condition... conditions);

	List<T> findByProperty(String property, Object... values);

	T findUniqueByProperty(String property, Object value);

	/**
	 * beginIndex is a zero-based row offset and count is the page size. The result carries that
	 * page plus the total number of matching rows.
	 */
	Pagination<T> findByEntity(T entity, boolean like, int beginIndex, int count);

	T save(T entity);

	int saveAll(Collection<T> entities);

	T update(T entity);

	T updateByUpdater(Updater<T> updater);

	void delete(T entity);

	T deleteById(Serializable id);

	int deleteById(Serializable... ids);

	/**
	 * In BaseManagerImpl this behaves the same as deleteById with several ids.
	 */
	int deleteEntryById(Serializable... ids);

	int deleteByProperty(String property, Object... values);

	T createNewEntity();

	/**
	 * 在本业务的读写事务中执行处理，处理抛出运行时异常时回滚并原样抛出
	 */
	<X> X execTransactionProcessingHandler(TransactionProcessingHandler<X> handler);
}
