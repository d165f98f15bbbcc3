/*
 * Forwards every BaseManager call to a BaseDao injected through setDao. Spring's
 * afterPropertiesSet checks that the dao is present and then runs the initManager hook.
 * deleteEntryById goes through this class's own deleteById overload instead of the dao.
 * execTransactionProcessingHandler just invokes the handler.
 */
package com.ralvalor.tiger.extend.manager;

import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.Updater;
import com.ralvalor.tiger.extend.orm.dao.BaseDao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 基础业务操作，委托给dao
 */
public abstract class BaseManagerImpl<T> implements BaseManager<T>, InitializingBean {

	/**
	 * The logger is named after the runtime subclass, not this class.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected BaseDao<T> dao;

	public void setDao(BaseDao<T> dao) {
		this.dao = dao;
	}

	public BaseDao<T> getDao() {
		return dao;
	}

	public void afterPropertiesSet() throws Exception {
		// Throws IllegalArgumentException when dao is unset, and does so before initManager runs,
		// so the hook can rely on dao.
		Assert.notNull(dao, "'dao' is required");
		initManager();
	}

	/**
	 * 属性设置后的初始化
	 */
	protected void initManager() {
	}

	public T get(Serializable id) {
		return dao.get(id);
	}

	public T findById(Serializable id) {
		return dao.findById(id);
	}

	public List<T> findById(Serializable... ids) {
		return dao.findById(ids);
	}

	public List<T> findAll() {
		return dao.findAll();
	}

	/**
	 * The Hibernate dao counts first and returns an empty pagination when the count is zero.
	 */
	public Pagination<T> findAll(int beginIndex, int count, Condition... conditions) {
		return dao.findAll(beginIndex, count, conditions);
	}

	public List<T> findByCondition(Condition... conditions) {
		return dao.findByCondition(conditions);
	}

	public int countByCondition(Condition... conditions) {
		return dao.countByCondition(conditions);
	}

	public T findUniqueByCondition(Condition... conditions) {
		return dao.findUniqueByCondition(conditions);
	}

	public List<T> findByProperty(String property, Object... values) {
		return dao.findByProperty(property, values);
	}

	public T findUniqueByProperty(String property, Object value) {
		return dao.findUniqueByProperty(property, value);
	}

	public Pagination<T> findByEntity(T entity, boolean like, int beginIndex, int count) {
		return dao.findByEntity(entity, like, beginIndex, count);
	}

	public T save(T entity) {
		return dao.save(entity);
	}

	public int saveAll(Collection<T> entities) {
		return dao.saveAll(entities);
	}

	public T update(T entity) {
		return dao.update(entity);
	}

	public T updateByUpdater(Updater<T> updater) {
		return dao.updateByUpdater(updater);
	}

	public void delete(T entity) {
		dao.delete(entity);
	}

	public T deleteById(Serializable id) {
		return dao.deleteById(id);
	}

	public int deleteById(Serializable... ids) {
		return dao.deleteById(ids);
	}

	public int deleteEntryById(Serializable... ids) {
		// Calls this class's deleteById(ids), not the dao, so an override of that overload also
		// changes this method. It returns how many entities were deleted.
		return deleteById(ids);
	}

	public int deleteByProperty(String property, Object... values) {
		return dao.deleteByProperty(property, values);
	}

	public T createNewEntity() {
		return dao.createNewEntity();
	}

	public <X> X execTransactionProcessingHandler(TransactionProcessingHandler<X> handler) {
		// Runs the handler directly and returns its result. Nothing in this method begins or ends
		// a transaction, so any transaction must come from around the call.
		return handler.executeHandler();
	}
}
