package com.ralvalor.tiger.org.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.org.CannotDeleteOrgTypeException;
import com.ralvalor.tiger.org.CannotModifyOrgTypeException;
import com.ralvalor.tiger.org.entity.OrgType;

import java.util.Collection;
import java.util.Map;

/**
 * 机构的角色/类型的业务操作.
 * 
 */
public interface OrgTypeManager extends BaseManager<OrgType> {

	/**
	 * 获取所有机构类型的缓存.
	 * 
	 * @return
	 */
	public Map<Long, OrgType> fastloadAllTypes();

	/**
	 * 重置缓存中的机构类型信息.
	 */
	public void refreshTypesCache();

	/**
	 * 获取指定机构类型的（自底向上）下级机构.
	 * 
	 * @param type
	 * @return
	 */
	public Map<Long, OrgType> fastloadTypeSubordinates(Long type);

	/**
	 * 根据ID获取类型对象数据.
	 * 
	 * @param id
	 * @return
	 */
	public OrgType getOrgType(Long id);

	/**
	 * 批量保存机构类型.
	 * 
	 * @param orgTypes
	 * @throws CannotModifyOrgTypeException
	 */
	public void saveOrgTypes(Collection<OrgType> orgTypes) throws CannotModifyOrgTypeException;

	/**
	 * 保存机构单个类型.
	 * 
	 * @param orgType
	 */
	public void saveOrgType(OrgType orgType);

	/**
	 * 根据ID批量删除机构类型.
	 * 
	 * @param ids
	 * @throws CannotDeleteOrgTypeException 要删除的机构类型信息正在被使用
	 */
	public void deleteOrgType(String[] ids) throws CannotDeleteOrgTypeException;
}
