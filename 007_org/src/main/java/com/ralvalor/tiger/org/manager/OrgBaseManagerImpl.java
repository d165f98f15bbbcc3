/*
 * Manages organization entities, repeating each persistence operation on an OrgCacheElement so the
 * cache stays in step with the database. Tree queries (direct children, whole subtrees, the
 * nearest ancestor of a type) read only from that cache, while searchOrgAVLNode reads from the
 * database. refreshCache builds the cache element and runs before platform initialization. Every
 * cache-touching method dereferences orgCacheElement, so refreshCache must already have run.
 * Enabling, disabling and two-stage deletion are delegated to OrgBaseDao along with the current
 * cache element.
 */
package com.ralvalor.tiger.org.manager;

import com.ralvalor.tiger.core.context.PlatformBeanPostProcessor;
import com.ralvalor.tiger.core.context.module.dependent.PublicBean;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingManager;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.org.cache.AVLNode;
import com.ralvalor.tiger.org.cache.OrgCacheElement;
import com.ralvalor.tiger.org.cache.OrgCacheElement3Impl;
import com.ralvalor.tiger.org.dao.OrgBaseDao;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.entity.Organization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.web.context.ServletContextAware;

/**
 * OrgBase实体对象的业务操作.<br/>
 * <br/>
 * 对于更新操作：vo -> entity -> persistence操作 -> cache
 * 
 * 
 */
public class OrgBaseManagerImpl extends BaseManagerImpl<OrgBase> implements ServletContextAware, OrgBaseManager,
		PlatformBeanPostProcessor, PublicBean {

	/**
	 * 机构部件缓存.
	 */
	private OrgCacheElement orgCacheElement;

	/**
	 * 机构缓存器.
	 */
	private ICache orgCache;

	/**
	 * 事务操作管理器.
	 */
	private TransactionProcessingManager transactionProcessingManager;

	/**
	 * 配置事务执行器.
	 * 
	 * @param transactionProcessingManager
	 */
	public void setTransactionProcessingManager(TransactionProcessingManager transactionProcessingManager) {
		this.transactionProcessingManager = transactionProcessingManager;
	}

	/**
	 * 配置机构级缓存器.
	 * 
	 * @param orgCache
	 */
	public void setOrgCache(ICache orgCache) {
		this.orgCache = orgCache;
	}

	public void postProcessAfterPlatformInitialization() throws Exception {
	}

	/**
	 * 执行机构数据缓存的初始化工作.<br/>
	 * {@inheritDoc}
	 */
	public void postProcessBeforePlatformInitialization() throws Exception {
		// Building the cache here makes it available before the platform finishes initializing.
		refreshCache();
	}

	/**
	 * 获取<em>org.cache.OrgCacheElement</em>的实现对象.
	 * 
	 * @return
	 */
	public OrgCacheElement getOrgCacheElement() {
		return orgCacheElement;
	}

	/**
	 * 创建一个空的新机构对象.
	 * 
	 * @return
	 */
	@Override
	public OrgBase createNewEntity() {
		OrgBase o = super.createNewEntity();
		// The new, unsaved entity is registered in the cache at once.
		orgCacheElement.updateOrgBase(o);
		return o;
	}

	@Override
	public void delete(OrgBase orgBase) {
		super.delete(orgBase);
		this.orgCacheElement.removeOrgBase(orgBase);
	}

	@Override
	public OrgBase deleteById(Serializable id) {
		OrgBase obj = super.deleteById(id);
		// Only the id is known, so the cached object is looked up to evict it; ids must be Long or
		// the cast throws ClassCastException.
		this.orgCacheElement.removeOrgBase(this.orgCacheElement.searchById((Long) id));
		return obj;
	}

	@Override
	public int deleteById(Serializable[] ids) {
		// Each id is evicted from the cache whatever row count the database reports.
		int row = super.deleteById(ids);
		for (Serializable id : ids) {
			this.orgCacheElement.removeOrgBase(this.orgCacheElement.searchById((Long) id));
		}
		return row;
	}

	@Override
	public OrgBase save(OrgBase orgBase) {
		OrgBase obj = super.save(orgBase);
		this.orgCacheElement.updateOrgBase(obj);
		return obj;
	}

	/**
	 * 返回插入成功的记录数.
	 * 
	 * @see {@linkplain com.ralvalor.tiger.extend.manager.BaseManagerImpl#saveAll(Collection)}
	 */
	@Override
	public int saveAll(Collection<OrgBase> orgBases) {
		int row = super.saveAll(orgBases);
		// The passed entities themselves are cached after the batch save.
		for (OrgBase o : orgBases) {
			this.orgCacheElement.updateOrgBase(o);
		}
		return row;
	}

	@Override
	public OrgBase update(OrgBase orgBase) {
		OrgBase obj = super.update(orgBase);
		this.orgCacheElement.updateOrgBase(orgBase);
		return obj;
	}

	@Override
	public void execEnableOrDisableOrgBase(Object[] orgIDS, Integer status) {
		// The DAO cascades the status to descendants and updates the cache itself.
		this.getOrgBaseDao().enableOrDisableOrgBase(orgIDS, status, this.orgCacheElement);
	}

	protected OrgBaseDao getOrgBaseDao() {
		// Assumes the configured DAO implements OrgBaseDao; otherwise ClassCastException.
		return (OrgBaseDao) this.getDao();
	}

	@Override
	public void execDeleteOrgBase(Collection<OrgBase> deleteOrgs) {
		this.getOrgBaseDao().deleteOrgBase(deleteOrgs, this.orgCacheElement);
	}

	@Override
	public Organization searchParentByType(Long currOrgID, Long orgTypeID) {
		Organization orgBase = this.searchOrgById(currOrgID);
		return searchParentOrg(orgBase, orgTypeID);
	}

	@Override
	public Collection<Long> searchNextLevelOrgIDS(Long currOrgID) {
		Collection<Long> nextLevelIDS = new ArrayList<Long>();
		// false means only direct children; the search methods below pass true for the whole
		// subtree.
		addNextLevelOrgID(nextLevelIDS, this.orgCacheElement.searchChildrenById(currOrgID), false);
		return nextLevelIDS;
	}

	@Override
	public Collection<Organization> searchNextLevelOrgBases(Long currOrgID) {
		Collection<Organization> nextLevelOrgBases = new ArrayList<Organization>();
		addNextLevelOrgBase(nextLevelOrgBases, this.orgCacheElement.searchChildrenById(currOrgID), false);
		return nextLevelOrgBases;
	}

	@Override
	public Collection<Organization> searchAllNextLevelOrgBases(Long currOrgID) {
		Collection<Organization> nextLevelOrgBases = new ArrayList<Organization>();
		// Example: for A with children B (child C) and D, the result is B, C, D in depth-first
		// preorder.
		addNextLevelOrgBase(nextLevelOrgBases, this.orgCacheElement.searchChildrenById(currOrgID), true);
		return nextLevelOrgBases;
	}

	@Override
	public Collection<Long> searchAllNextLevelOrgIDS(Long currOrgID) {
		Collection<Long> nextLevelIDS = new ArrayList<Long>();
		addNextLevelOrgID(nextLevelIDS, this.orgCacheElement.searchChildrenById(currOrgID), true);
		return nextLevelIDS;
	}

	@Override
	public Organization searchOrgById(Long id) {
		return this.orgCacheElement.searchById(id);
	}

	@Override
	public Organization searchOrgByParent(Long id) {
		// getParentId is called on the lookup result, so an id missing from the cache throws
		// NullPointerException.
		return this.searchOrgById(this.searchOrgById(id).getParentId());
	}

	/**
	 * Appends each child, then, when isAll is set, recurses into that child's children before
	 * moving to the next sibling.
	 */
	private void addNextLevelOrgBase(Collection<Organization> nextLevelOrgBases,
			Collection<OrgBase> children, boolean isAll) {

		for (OrgBase orgBase : children) {
			nextLevelOrgBases.add(orgBase);
			if (isAll) {
				addNextLevelOrgBase(nextLevelOrgBases, this.orgCacheElement.searchChildrenById(orgBase.getId()), isAll);
			}
		}
	}

	private void addNextLevelOrgID(Collection<Long> nextLevelIDS, Collection<OrgBase> children, boolean isAll) {

		for (OrgBase orgBase : children) {
			nextLevelIDS.add(orgBase.getId());
			if (isAll) {
				addNextLevelOrgID(nextLevelIDS, this.orgCacheElement.searchChildrenById(orgBase.getId()), isAll);
			}
		}
	}

	private Organization searchParentOrg(Organization orgBase, Long orgTypeID) {
		// The walk stops at a missing node or at ORG_ROOT, so the root is never returned even if
		// its type matches.
		if (orgBase == null || orgBase.getId().equals(OrgBase.ORG_ROOT)) {
			return null;
		} else {
			if (orgBase.getType().equals(orgTypeID)) {// 自下而上，找到第一个符合类型条件的结点
				return orgBase;
			} else {
				// Each step climbs one level through the cached parent id until a type matches or
				// the walk stops.
				return searchParentOrg(this.searchOrgById(orgBase.getParentId()), orgTypeID);
			}
		}
	}

	@Override
	public void refreshCache() {

		// A new cache element replaces the old one as a whole.
		OrgCacheElement3Impl orgCacheElement = new OrgCacheElement3Impl(this.orgCache, this);

		// The transaction manager is set before the element is published to the field.
		orgCacheElement.setTransactionProcessingManager(this.transactionProcessingManager);
		this.orgCacheElement = orgCacheElement;
		logger.info("org: 加载组织机构缓存成功");
	}

	public void setServletContext(ServletContext servletContext) {
		// Logs the web application's real root path.
		logger.warn("####################" + servletContext.getRealPath(""));

	}

	@Override
	public AVLNode searchOrgAVLNode(Long id) {

		// Reads from the database, not the cache, and returns null for an unknown id.
		OrgBase orgBase = this.findById(id);
		if (orgBase == null) {
			return null;
		}
		// Direct children by parentId, with no status filter, so organizations marked 2 are
		// included.
		List<OrgBase> childs = this.getOrgBaseDao().findByProperty("parentId", new Serializable[] { id });
		return new AVLNode(orgBase, childs);
	}
}
