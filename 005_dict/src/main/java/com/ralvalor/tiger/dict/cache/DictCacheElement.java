package com.ralvalor.tiger.dict.cache;

import com.ralvalor.tiger.dict.IDict;

import java.io.Serializable;
import java.util.Collection;

/**
 * 存入缓存中的数据类型接口定义
 */
public interface DictCacheElement extends Serializable {
	
	/**
	 * 获取code对应的子节点。
	 * @param code
	 * @return 如果没找到节点或子节点为空，则返回empty的集合
	 */
	public Collection<IDict> searchChildren(String code);
	
	/**
	 * 检查当前数中是否有某个节点有子节点。
	 * 
	 * @param code
	 * @return true 有子节点；false 要么没有子节点或是子节点为空。
	 */
	public boolean hasChildren(String code);
	
	/**
	 * @param code
	 * @return
	 * @see DictCacheElement#searchChildren(String)
	 */
	public Collection<IDict> searchChildren(IDict code);
	
	/**
	 * 查找code对应的节点。
	 * 
	 * @param code
	 * @return
	 */
	public IDict searchCode(String code);
	
	/**
	 * 是否存在code对应的树中。
	 * @param code
	 * @return
	 */
	public boolean hasCode(String code);
	
	/**
	 * @param id
	 * @return
	 */
	public Collection<IDict> searchChildrenById(String id);
	
	/**
	 * @param id
	 * @return
	 */
	public IDict searchCodeById(String id);
	
	/**
	 * @param title
	 * @return
	 */
	public Collection<IDict> searchCodeByTitle(String title);
	
	/**
	 * 获得此树的根节点
	 * 
	 * @return
	 */
	public IDict getRoot();
}
