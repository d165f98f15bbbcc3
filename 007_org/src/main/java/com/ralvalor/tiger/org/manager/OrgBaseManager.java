package com.ralvalor.tiger.org.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.org.cache.AVLNode;
import com.ralvalor.tiger.org.cache.OrgCacheElement;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.entity.Organization;

import java.util.Collection;

/**
 * 机构管理.
 * 
 */
public interface OrgBaseManager extends BaseManager<OrgBase> {

	/**
	 * 获取<em>org.cache.OrgCacheElement</em>的实现对象.
	 * 
	 * @return
	 */
	public OrgCacheElement getOrgCacheElement();

	/**
	 * 执行机构的启用或停用.
	 * 
	 * @param orgIDS
	 * @param status 机构的状态值
	 */
	public void execEnableOrDisableOrgBase(Object[] orgIDS, Integer status);

	/**
	 * 执行机构的删除.<br/>
	 * <br/>
	 * <strong>实现类注意：</strong><br/>
	 * 请确保必须在事务中执行数据库持久化操作！请提前配置好事务的 AOP 配置，或者执行前 begin transaction， 执行完毕 commit
	 * transaction，但这种情况不建议！
	 * 
	 * @param deleteOrgs 待删除的机构
	 */
	public void execDeleteOrgBase(Collection<OrgBase> deleteOrgs);

	/**
	 * 从指定的组织机构（含自身）起向上查找第一个指定类型的机构.
	 * 
	 * @param orgID
	 * @param typeId
	 * @return
	 */
	public Organization searchParentByType(Long orgID, Long typeId);

	/**
	 * 返回下级组织机构
	 * 
	 * @param currOrgID
	 */
	public Collection<Long> searchNextLevelOrgIDS(Long currOrgID);

	/**
	 * 返回含有Organization的Collection
	 * 
	 * @param currOrgID
	 * @return
	 */
	public Collection<Organization> searchNextLevelOrgBases(Long currOrgID);

	/**
	 * 返回所有下级
	 * 
	 * @param currOrgID
	 * @return
	 */
	public Collection<Organization> searchAllNextLevelOrgBases(Long currOrgID);

	/**
	 * 返回所有下级ID
	 * 
	 * @param currOrgID
	 * @return
	 */
	public Collection<Long> searchAllNextLevelOrgIDS(Long currOrgID);

	/**
	 * 根据Organization ID查询Organization
	 * 
	 * @param id
	 * @return
	 */
	public Organization searchOrgById(Long id);

	/**
	 * 根据parentid查询父结点
	 * 
	 * @param id
	 * @return
	 */
	public Organization searchOrgByParent(Long id);

	/**
	 * 查询指定机构及其直接下级组成的节点.
	 * 
	 * @param id 机构标识
	 * @return AVL节点
	 */
	public AVLNode searchOrgAVLNode(Long id);

	/**
	 * 刷新群集缓存中的组织机构.
	 */
	public void refreshCache();

}
