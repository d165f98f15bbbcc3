package com.ralvalor.tiger.dict;

import com.ralvalor.tiger.security.entity.Role;

import java.util.Set;

/**
 * 代码字典接口
 */
public interface IDict {
	
	/**
	 * @return 主键ID
	 */
	public String getId();
	
	/**
	 * @return 字典编码，唯一不可重复
	 */
	public String getCode();
	
	/**
	 * @return 字典标记，多个标记使用<code>,</code>逗号分割
	 */
	public String getFlag();
	
	/**
	 * @return 排序
	 */
	public Long getOrder();
	
	/**
	 * @return 代码排序字段
	 */
	public String getSort();
	
	/**
	 * @return 字典名称
	 */
	public String getTitle();
	
	/**
	 * @return 字典父节点ID
	 */
	public String getParent();
	
	/**
	 * @return 字典根节点编码
	 */
	public String getRoot();
	
	/**
	 * @return 字典描述
	 */
	public String getDescription();
	
	/**
	 * @return 字典特权级别
	 */
	public Integer getLevel();
	
	/**
	 * @return 字典中角色对象模型
	 */
	public Set<Role> getRoles();
	
	/**
	 * @return 字典扩展字段的值
	 */
	public String getAlias1();
	
	/**
	 * @return 字典扩展字段的值
	 */
	public String getAlias2();
	
	/**
	 * @return 字典扩展字段的值
	 */
	public String getAlias3();
	
	/**
	 * @return 字典扩展字段的值
	 */
	public String getAlias4();
	
	/**
	 * @return 字典扩展字段的值
	 */
	public String getAlias5();
}
