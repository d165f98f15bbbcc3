package com.ralvalor.tiger.org.entity;

/**
 * Read-only view of an organization node as used by the manager lookups, which return it from the
 * cache.
 */
public interface Organization {
	/**
	 * 获得机构ID(机构ID)
	 * 
	 * @return
	 */
	public Long getId();

	/**
	 * 获得排序号(排序用)
	 */
	public Long getOrderNum();

	/**
	 * 获得类型 参见：@see com.ralvalor.tiger.org.entity.OrgType
	 * 
	 * @return
	 */
	public Long getType();

	/**
	 * 获得状态
	 * 
	 * @return
	 */
	public Integer getStatus();

	/**
	 * 获得机构级别，自上而下递增
	 * 
	 * @return
	 */
	public Integer getLevel();

	/**
	 * 获得父节点ID(父机构ID)
	 * 
	 * @return
	 */
	public Long getParentId();

	/**
	 * 获得机构名称
	 * 
	 * @return
	 */
	public String getFullName();

	/**
	 * 获得机构简称
	 * 
	 * @return
	 */
	public String getSimpleName();

	/**
	 * 获得机构代码
	 * 
	 * @return
	 */
	public String getOrgCode();

	/**
	 * 获得地址
	 * 
	 * @return
	 */
	public String getAddress();

	/**
	 * 获得联系电话
	 * 
	 * @return
	 */
	public String getPhone();

	/**
	 * 获得机构描述
	 * 
	 * @return
	 */
	public String getDescription();

}
