/*
 * Changes the status of organizations and their subtrees, and deletes organizations in two stages,
 * pushing every persisted change into the given OrgCacheElement so the cache follows the database.
 * Enabling or disabling loads the requested ids, then recurses depth-first through children,
 * issuing one query per node. Deleting marks an organization with status 2 on the first call and
 * physically removes it on a later call. Callers must run these methods inside a transaction.
 */
package com.ralvalor.tiger.org.dao;

import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.org.cache.OrgCacheElement;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.security.service.SecurityService;

import java.util.Collection;
import java.util.List;

public class OrgBaseDaoImpl extends HibernateSequenceBaseDaoImpl<OrgBase> implements OrgBaseDao {

	public void setSecurityService(SecurityService securityService) {
	}

	@Override
	public void enableOrDisableOrgBase(Object[] orgIDS, Integer status, OrgCacheElement orgCacheElement) {
		
		// One query loads every requested id; ids with no matching row are simply skipped.
		List<OrgBase> orgBases = this.findByCondition(Conditions.in("id", orgIDS));
		for (OrgBase orgBase : orgBases) {
			if (orgBase.getStatus() == status) {
				continue;
			}
			// 更新启用或停用的状态
			enableOrDisableOrgBase(orgBase, status, orgCacheElement);
		}
	}
	
	@Override
	public void deleteOrgBase(Collection<OrgBase> deleteOrgs, OrgCacheElement orgCacheElement) {
		
		for (OrgBase orgBase : deleteOrgs) {
			if (orgBase.getStatus().intValue() != 2) {
				// 未标记删除的机构先做逻辑删除（状态置为 2）
				orgBase.setStatus(2);
				// The entity returned by update, not the argument, is what goes into the cache.
				orgCacheElement.updateOrgBase(this.update(orgBase));
			} else {
				// Only an organization already marked 2 reaches this branch; the cache entry is
				// removed after the database delete, so a failing delete leaves the cache
				// unchanged.
				this.delete(orgBase);
				orgCacheElement.removeOrgBase(orgBase);
			}
		}
	}

	/**
	 * Persists the new status on this node, caches the result, then recurses into its direct
	 * children.
	 */
	private void enableOrDisableOrgBase(OrgBase orgBase, Integer status, OrgCacheElement orgCacheElement) {

		orgBase.setStatus(status);
		// 更新启用或停用状态
		orgCacheElement.updateOrgBase(this.update(orgBase));

		// Children already marked 2 are excluded, so re-enabling a parent never revives logically
		// deleted organizations.
		List<OrgBase> orgBaseChildren = this.findByCondition(Conditions.eq("parentId", orgBase.getId()),
				Conditions.ne("status", 2));
		for (OrgBase orgBaseChild : orgBaseChildren) {
			if (orgBaseChild.getStatus() == status) {
				continue;
			}
			// 更新子级启用或停用的状态
			enableOrDisableOrgBase(orgBaseChild, status, orgCacheElement);
		}
	}

	@Override
	protected void init() throws Exception {
		super.init();
	}
}
