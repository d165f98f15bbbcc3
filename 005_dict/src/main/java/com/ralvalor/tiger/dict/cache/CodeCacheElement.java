package com.ralvalor.tiger.dict.cache;

import com.ralvalor.tiger.dict.entity.Dict;

import java.io.Serializable;
import java.util.Collection;

/**
 * Read-only view of one dictionary tree, indexed both by code and by id. Lookups by code never
 * return null: an unknown code yields an empty collection or a temporary code.
 */
public interface CodeCacheElement extends Serializable {
	
	/**
	 * 根据code获取子节点
	 * @param code code
	 * @return children or empty
	 */
	Collection<Dict> searchChildren(String code);
	
	/**
	 * 是否存在子节点
	 * @param code code
	 * @return has children
	 */
	boolean hasChildren(String code);
	
	/**
	 * 根据code对象获取子节点
	 * @param code code
	 * @return children or empty
	 */
	Collection<Dict> searchChildren(Dict code);
	
	/**
	 * 搜索Code
	 * @param code code
	 * @return tmp code,此接口不会返回null
	 */
	Dict searchCode(String code);
	
	/**
	 * 是否存在code
	 * @param code code
	 * @return true/false
	 */
	boolean hasCode(String code);
	
	/**
	 * 根据ID获取子节点
	 * @param id id
	 * @return code list
	 */
	Collection<Dict> searchChildrenById(String id);
	
	
	/**
	 * 根据唯一序列获取
	 * @param id id
	 * @return code
	 */
	Dict searchCodeById(String id);
	
	/**
	 * 根据title收索code
	 * @param title title
	 * @return code list
	 */
	Collection<Dict> searchCodeByTitle(String title);
	
	/**
	 * 获取根代码
	 * @return root
	 */
	Dict getRoot();
}
