package com.ralvalor.tiger.org.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.org.cache.OrgCacheElement;
import com.ralvalor.tiger.org.entity.OrgBase;

import java.util.Collection;

/**
 * {@link OrgBase} Entity Data Access Object.
 * 
 */
public interface OrgBaseDao extends BaseDao<OrgBase> {

	/**
	 * <p>
	 * <b>注意：</b><br/>
	 * 请确保必须在事务中执行数据库持久化操作！请提前配置好事务的 AOP 配置，或者执行前 begin transaction， 执行完毕 commit transaction
	 * 
	 * <pre>
	 *     1.在数据库中，持久化启用/停用实体集合；
	 *     2.调用改变状态，成功后更新缓存。
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param orgIDS
	 * @param enableFlag
	 * @param orgCacheElement
	 */
	void enableOrDisableOrgBase(Object[] orgIDS, Integer enableFlag, OrgCacheElement orgCacheElement);

	/**
	 * <p>
	 * <b>注意：</b><br/>
	 * 请确保必须在事务中执行数据库持久化操作！请提前配置好事务的 AOP 配置，或者执行前 begin transaction， 执行完毕 commit transaction，但这种情况不建议！
	 * </p>
	 * <p>
	 * 物理（或逻辑）删除
	 * </p>
	 * 
	 * @param deleteOrgs
	 * @param orgCacheElement
	 */
	void deleteOrgBase(Collection<OrgBase> deleteOrgs, OrgCacheElement orgCacheElement);
}
