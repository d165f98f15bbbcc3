/*
 * Static read helpers over the organization cache. Each call fetches the current cache element
 * from OrgBaseManager through OrgBeanUtils, so the next call sees a cache that a refresh has
 * replaced. Lookups by id and plain child lists come straight from the cache. The status and type
 * filters go through searchChildren, which also sorts with OrgBaseComparator. The upward walks
 * climb parent ids one searchById at a time until they reach a child of ORG_ROOT.
 */
package com.ralvalor.tiger.org.utils;

import com.ralvalor.tiger.org.cache.OrgCacheElement;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.entity.OrgType;
import com.ralvalor.tiger.org.entity.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * @Description: 组织机构辅助类
 */
public class OrgHelper {
	/**
	 * 当前的机构缓存（refreshCache会换成新的缓存对象）
	 */
	private static OrgCacheElement orgCacheElement() {
		return OrgBeanUtils.getOrgBaseManager().getOrgCacheElement();
	}
	
	/**
	 * 获取所有的组织机构类型
	 * @return key:typeID  value:type
	 */
	public static Map<Long,OrgType> getAllTypes(){
		return OrgBeanUtils.getOrgTypeManager().fastloadAllTypes();
	}
	
	/**
	 * 根据ID 获取组织机构
	 * @param id
	 * @return
	 */
	public static OrgBase searchById(Long id){
		return orgCacheElement().searchById(id);
	}
	
	/**
	 * 根据组织机构名称数组查找组织机构，
	 * 该名称数组是从根节点到叶子结点的顺序,
	 * 若不存在，则返回null
	 * @param orgTitles 组织机构名称数组
	 * @return
	 */
	public static Organization searchByTitles(String... orgTitles){
		return searchByTitles(OrgBase.ORG_ROOT,orgTitles);
	}
	
	/**
	 * 根据父亲组织机构以及组织机构名称数组查找组织机构，
	 * 若不存在，则返回null
	 * @param id
	 * @param orgTitles
	 * @return
	 */
	private static Organization searchByTitles(Long id,String... orgTitles){
		// Each recursion consumes the first title. Example: titles {"A","B"} finds the root's
		// child named A, then looks for B among A's children. Only the first sibling with a
		// matching full name is followed, so if the rest of the path is missing below it, the
		// result is null even when another sibling has the same name.
		if(orgTitles==null || orgTitles.length==0){
			return null;
		}
		OrgBase rootOrg = orgCacheElement().searchById(id);
		Collection<OrgBase> childs = orgCacheElement().searchChildrenById(rootOrg.getId());
		for(OrgBase org : childs){
			if(orgTitles[0].equals(org.getFullName())){
				if(orgTitles.length==1){
					return org;
				}else{
					String[] subOrgTitles = new String[orgTitles.length-1];
					System.arraycopy(orgTitles, 1, subOrgTitles, 0, subOrgTitles.length);
					return searchByTitles(org.getId(),subOrgTitles);
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据ID和状态来查找其子节点
	 * @param id
	 * @param status
	 * @return 如果状态为null 则返回所有
	 */
	public static Collection<OrgBase> searchChildrenById(Long id,Integer... status){
		Collection<OrgBase> orgBases = orgCacheElement().searchChildrenById(id);
		// With no status given, all cached children are copied into a new list, unfiltered and
		// unsorted. Given statuses, the result is filtered, sorted and excludes ORG_ROOT.
		// searchChildrenById(id) passes an empty array, not null.
		if(status==null || status.length==0){
			return new ArrayList<OrgBase>(orgBases);
		}else{
			return searchChildren(id,null,status);
		}
	}
	
	/**
	 * 根据ID和类型来查找其子节点
	 * @param id
	 * @param types
	 * @return
	 */
	public static Collection<OrgBase> searchChildrenByType(Long id, Long... types){
		if(types==null || types.length==0){
			Collection<OrgBase> orgBases = orgCacheElement().searchChildrenById(id);
			return new ArrayList<OrgBase>(orgBases);
		}else{
			// Filtering by type keeps status 0 only.
			return searchChildren(id,types,new Integer[]{0});
		}
	}
	
	/**
	 * 通过类型和状态(正常或者禁用)查找下级组织机构集合
	 * @param id
	 * @param types
	 * @param status
	 * @return
	 */
	public static Collection<OrgBase> searchChildren(Long id, Long[] types, Integer[] status){
		Collection<Long> typesSet = new HashSet<Long>();
		Collection<Integer> statusSet = new HashSet<Integer>();
		// An empty set turns that filter off, so a null or empty array lets every type or status
		// through.
		if(types!=null){ 
			for(Long t : types){typesSet.add(t);}
		}
		if(status!=null){ 
			for(Integer s : status){statusSet.add(s);}
		}
		
		Collection<OrgBase> orgBases = orgCacheElement().searchChildrenById(id);
		List<OrgBase> tempOrgBases = new ArrayList<OrgBase>();
		for(OrgBase orgBase : orgBases){
			if(OrgBase.ORG_ROOT.equals(orgBase.getId())){
				continue;
			}
			if(typesSet.isEmpty() || typesSet.contains(orgBase.getType())){
				if(statusSet.isEmpty() || statusSet.contains(orgBase.getStatus())){
					tempOrgBases.add(orgBase);
				}
			}
		}
		Collections.sort(tempOrgBases, new OrgBaseComparator());
		return tempOrgBases;
	}
	
	/**
	 * 是否有正常的子机构级
	 * @param id
	 * @return
	 */
	public static boolean hasChildren(Long id){
		// Only status 0 children count.
		Collection<OrgBase> orgBases = searchChildrenById(id,0);
		return orgBases!=null && ! orgBases.isEmpty();
	}
	
	
	public static OrgBase getLevelOneOrgById(Long id){
		OrgBase orgBase = searchById(id);
		return getLevelOneOrg(orgBase);
	}

	/**
	 * 根据子组织机构对象获得它的直接2级组织
	 * @param orgBase
	 * @return
	 */
	public static OrgBase getLevelOneOrg(OrgBase orgBase){
		if(orgBase == null){
			return orgBase;
		}
		// Climbs until it reaches an org whose parent is ORG_ROOT. Example: for C under B under A
		// under the root, the result is A. If searchById returns null anywhere along the chain,
		// the result is null.
		if(!orgBase.getParentId().equals(OrgBase.ORG_ROOT)){
			return getLevelOneOrg(searchById(orgBase.getParentId()));
		}else{
			return orgBase;
		}
	}

	public static OrgBase getParent(OrgBase orgBase){
		return searchById(orgBase.getParentId());
	}
	
	/**
	 * 获取此组织机构的指定类型的所有父级
	 * @param baseOrgId
	 * @param type
	 * @return
	 */
	public static Collection<OrgBase> getParentOrgsByType(Long baseOrgId, Long type){
		List<OrgBase> tempOrgBases = new ArrayList<OrgBase>();
		Long orgId = baseOrgId;
		// Each found org restarts the search at its parent, so results run from nearest to
		// farthest. Example: D (type 5) under C (type 2) under B (type 5) under a top-level A
		// (type 1), asked for type 5, gives [D, B].
		for(;;){
			OrgBase org = getParentOrgByType(orgId, type);
			if(org!=null){
				tempOrgBases.add(org);
				orgId = org.getParentId();
			}else{
				break;
			}
		}
		return tempOrgBases;
	}
		
	/**
	 * 获取此组织机构的父级中指定类型的组织机构
	 * @param datumOrgId
	 * @param type
	 * @return
	 */
	public static OrgBase getOrgByType(Long datumOrgId,Long type){
		OrgBase org = searchById(datumOrgId);
		return getParentOrgByType(org, type);
	}
	/**
	 * 获取此组织机构的父级中指定类型的组织机构
	 * datumOrgId 可能为部门，需要得到父级组织或部门
	 * @param datumOrgId
	 * @param type
	 * @return
	 */
	public static OrgBase getParentOrgByType(Long datumOrgId,Long type){
		OrgBase org = searchById(datumOrgId);
		return getParentOrgByType(org, type);
	}

	/**
	 * 获取此组织机构的父级中指定类型的组织机构
	 * @param datumOrg
	 * @param type
	 * @return
	 */
	public static OrgBase getOrgByType(OrgBase datumOrg,Long type){
		Long parentId = datumOrg.getParentId();
		// Same upward walk as getParentOrgByType(OrgBase, Long).
		if(datumOrg.getType().equals(type)){
			return datumOrg;
		}
		if(parentId.equals(OrgBase.ORG_ROOT)){
			return null;
		}
		return getParentOrgByType(parentId,type);
	}
	/**
	 * 获取此组织机构的父级中指定类型的组织机构
	 * @param datumOrg
	 * @param type
	 * @return
	 */
	public static OrgBase getParentOrgByType(OrgBase datumOrg,Long type){
		Long parentId = datumOrg.getParentId();
		// The org itself matches when its type equals the given type, so the starting org can be
		// the result. The walk stops at a child of ORG_ROOT and never examines the root org.
		if(datumOrg.getType().equals(type)){
			return datumOrg;
		}
		if(parentId.equals(OrgBase.ORG_ROOT)){
			return null;
		}
		return getParentOrgByType(parentId,type);
	}
}
