/*
 * Generic Hibernate DAO for one entity class, which the constructor reads from the subclass's type
 * argument. Queries start from createCriteria, which lets each Condition add its restriction and,
 * unless the query is a count, its order. Paged reads count matching rows first and skip the page
 * query when there are none. Writes go through the HibernateTemplate. Bulk deletes load the
 * matching entities first and then delete that collection. Subclass hooks: init runs from Spring's
 * initDao, and afterLoadertigerInit runs from afterLoaderPlatformContext.
 */
package com.ralvalor.tiger.extend.orm.hibernate;

import com.ralvalor.tiger.core.context.PlatformInitializingBean;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.SimplePagination;
import com.ralvalor.tiger.extend.orm.Updater;
import com.ralvalor.tiger.extend.orm.dao.BaseDao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate实现的基础数据操作，实体类取自泛型参数，主键由调用者赋值
 */
public abstract class HibernateBaseDaoImpl<T> extends HibernateDaoSupport implements BaseDao<T>,
		PlatformInitializingBean {

	/**
	 * The logger's category is named after the runtime subclass.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected Class<T> entityClass;

	/**
	 * Built lazily by getJdbcTemplate and then reused.
	 */
	private JdbcTemplate jdbcTemplate;

	@SuppressWarnings("unchecked")
	public HibernateBaseDaoImpl() {
		// Walks up from the runtime class to the nearest parameterized superclass and takes its
		// first type argument. For UserDao extends HibernateBaseDaoImpl<User>, that is User. Some
		// superclass must be parameterized, or the walk passes Object and fails with
		// NullPointerException.
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
	}

	@Override
	protected void initDao() throws Exception {
		// Spring's DaoSupport calls initDao from afterPropertiesSet, after its own configuration
		// check, so init sees the injected properties.
		init();
	}

	/**
	 * 属性设置后的初始化
	 */
	protected void init() throws Exception {
	}

	/**
	 * 平台加载完成后调用afterLoadertigerInit
	 */
	public void afterLoaderPlatformContext() throws Exception {
		afterLoadertigerInit();
	}

	/**
	 * 平台加载完成后的初始化，如加载缓存
	 */
	public void afterLoadertigerInit() throws Exception {
	}

	public JdbcTemplate getJdbcTemplate() {
		if (jdbcTemplate == null) {
			// Uses the DataSource behind the session factory, so JDBC work here reaches the same
			// database as Hibernate.
			jdbcTemplate = new JdbcTemplate(SessionFactoryUtils.getDataSource(getSessionFactory()));
		}
		return jdbcTemplate;
	}

	protected Query createQuery(String hql) {
		return getSession().createQuery(hql);
	}

	protected Criteria createCriteria(boolean withOrder, Condition... conditions) {
		Criteria criteria = getSession().createCriteria(entityClass);
		// A null array, as from an explicit null argument, adds nothing. When withOrder is false,
		// order conditions are left out.
		if (conditions != null) {
			for (Condition condition : conditions) {
				condition.appendTo(criteria, withOrder);
			}
		}
		return criteria;
	}

	protected ClassMetadata getClassMetadata() {
		return getSessionFactory().getClassMetadata(entityClass);
	}

	public T get(Serializable id) {
		return getHibernateTemplate().get(entityClass, id);
	}

	public T findById(Serializable id) {
		return get(id);
	}

	@SuppressWarnings("unchecked")
	public List<T> findById(Serializable... ids) {
		// Returns an empty list without querying. Otherwise the ids are matched against the
		// identifier property named in the class metadata.
		if (ids == null || ids.length == 0) {
			return Collections.emptyList();
		}
		return createCriteria(true).add(Restrictions.in(getClassMetadata().getIdentifierPropertyName(), ids)).list();
	}

	public List<T> findAll() {
		return getHibernateTemplate().loadAll(entityClass);
	}

	@SuppressWarnings("unchecked")
	public Pagination<T> findAll(int beginIndex, int count, Condition... conditions) {
		// Counts with orders left out, then loads the page with them. beginIndex 20 and count 10
		// return rows 21 to 30, while totalCount covers all matches.
		int totalCount = countByCondition(conditions);
		if (totalCount < 1) {
			return SimplePagination.emptySplitPageResult();
		}
		List<T> results = createCriteria(true, conditions).setFirstResult(beginIndex).setMaxResults(count).list();
		return new SimplePagination<T>(results, totalCount);
	}

	@SuppressWarnings("unchecked")
	public List<T> findByCondition(Condition... conditions) {
		return createCriteria(true, conditions).list();
	}

	public int countByCondition(Condition... conditions) {
		Number count = (Number) createCriteria(false, conditions).setProjection(Projections.rowCount()).uniqueResult();
		// A null count is treated as zero.
		return count == null ? 0 : count.intValue();
	}

	@SuppressWarnings("unchecked")
	public T findUniqueByCondition(Condition... conditions) {
		// Returns null when nothing matches; Hibernate throws NonUniqueResultException when more
		// than one row matches.
		return (T) createCriteria(true, conditions).uniqueResult();
	}

	private static Criterion propertyRestriction(String property, Object... values) {
		// One value gives equality and several give IN. ("status", 1) becomes status = 1, and
		// ("status", 1, 2) becomes status in (1, 2).
		return values.length == 1 ? Restrictions.eq(property, values[0]) : Restrictions.in(property, values);
	}

	@SuppressWarnings("unchecked")
	public List<T> findByProperty(String property, Object... values) {
		// Null or empty values return an empty list without querying.
		if (values == null || values.length == 0) {
			return Collections.emptyList();
		}
		return createCriteria(true).add(propertyRestriction(property, values)).list();
	}

	public int countByProperty(String property, Object... values) {
		if (values == null || values.length == 0) {
			return 0;
		}
		Number count = (Number) createCriteria(false).add(propertyRestriction(property, values))
				.setProjection(Projections.rowCount()).uniqueResult();
		return count.intValue();
	}

	@SuppressWarnings("unchecked")
	public T findUniqueByProperty(String property, Object value) {
		return (T) createCriteria(true).add(Restrictions.eq(property, value)).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	public Pagination<T> findByEntity(T entity, boolean like, int beginIndex, int count) {
		// Example skips null properties, and excludeZeroes also skips numeric zeros. With like
		// set, string properties match anywhere. The same example is added to both the count query
		// and the page query.
		Example example = Example.create(entity).excludeZeroes();
		if (like) {
			example.enableLike(MatchMode.ANYWHERE);
		}
		Number total = (Number) getSession().createCriteria(entityClass).add(example)
				.setProjection(Projections.rowCount()).uniqueResult();
		// No page query runs when nothing matches.
		if (total == null || total.intValue() < 1) {
			return SimplePagination.emptySplitPageResult();
		}
		List<T> results = getSession().createCriteria(entityClass).add(example).setFirstResult(beginIndex)
				.setMaxResults(count).list();
		return new SimplePagination<T>(results, total.longValue());
	}

	public T save(T entity) {
		getHibernateTemplate().save(entity);
		return entity;
	}

	public int saveAll(Collection<T> entities) {
		// Saves the entities one by one and returns the collection size, not a count from the
		// database.
		for (T entity : entities) {
			save(entity);
		}
		return entities.size();
	}

	public T update(T entity) {
		getHibernateTemplate().update(entity);
		return entity;
	}

	/**
	 * 取出持久对象，按更新对象的规则复制属性
	 */
	public T updateByUpdater(Updater<T> updater) {
		ClassMetadata metadata = getClassMetadata();
		T bean = updater.getBean();
		// Loads the persistent copy by the bean's identifier, and returns null when no row has
		// that id.
		T persistent = get(metadata.getIdentifier(bean, EntityMode.POJO));
		if (persistent == null) {
			return null;
		}
		// Trace in MIDDLE mode with bean name "b", age null and no includes: name is copied onto
		// the persistent object, and age keeps its stored value. The modified persistent object
		// then goes to update.
		for (String property : metadata.getPropertyNames()) {
			Object value = metadata.getPropertyValue(bean, property, EntityMode.POJO);
			if (updater.isUpdate(property, value)) {
				metadata.setPropertyValue(persistent, property, value, EntityMode.POJO);
			}
		}
		return update(persistent);
	}

	public void delete(T entity) {
		getHibernateTemplate().delete(entity);
	}

	public int deleteAll(Collection<T> entities) {
		getHibernateTemplate().deleteAll(entities);
		// Returns the size of the given collection.
		return entities.size();
	}

	public T deleteById(Serializable id) {
		// Loads the entity first, then returns the deleted entity, or null when no row had the id.
		T entity = get(id);
		if (entity != null) {
			delete(entity);
		}
		return entity;
	}

	public int deleteById(Serializable... ids) {
		if (ids == null || ids.length == 0) {
			return 0;
		}
		// The count is of entities found, so three ids with one missing delete two and return two.
		return deleteAll(findById(ids));
	}

	public int deleteByProperty(String property, Object... values) {
		// Null or empty values find nothing, so nothing is deleted and 0 is returned.
		return deleteAll(findByProperty(property, values));
	}

	public T createNewEntity() {
		try {
			// Needs an accessible no-argument constructor; any reflection failure becomes
			// IllegalStateException.
			return entityClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + entityClass, e);
		}
	}
}
