package com.ralvalor.tiger.dict.utils;

import com.ralvalor.tiger.dict.cache.CodeCacheElement;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeNotFoundException;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.IElement;

import java.util.Collection;

/**
 * 字典代码帮助类
 *
 */
public final class CodeHelper {
	
	/**
	 * Loaded lazily from the bean named "codeCache" on first use, without synchronization.
	 */
	private static ICache CODE_CACHE;
	
	/**
	 * 根据根Code获取缓存
	 * @param code 代码
	 * @return cache
	 */
	public static CodeCacheElement getCacheByCode(String code) {
		if(CODE_CACHE == null) {
			CODE_CACHE = (ICache)CodeManagerBeanUtil.getBean("codeCache");
		}
		IElement elem = CODE_CACHE.get(code);
		if(elem == null) {
			// An unknown root throws rather than returning empty, unlike the lookups inside a
			// tree.
			throw new CodeNotFoundException("root code '" + code + "' not found.");
		}
		// Each cache entry is keyed by its root code and holds one CodeCacheElement.
		return (CodeCacheElement)elem.getValue();
	}
	
	/**
	 * 根据代码获取子节点
	 * @param root 根代码
	 * @param code 代码
	 * @return 子节点列表, 如果不存在则返回空集合
	 */
	public static Collection<Dict> searchChildren(String root, String code){
		return getCacheByCode(root).searchChildren(code);
	}
	
	/**
	 * 根据代码对象获取子节点
	 * @param code 代码对象
	 * @return 子节点列表, 如果不存在则返回空集合
	 */
	public static Collection<Dict> searchChildren(Dict code){
		return getCacheByCode(code.getRoot()).searchChildren(code.getCode());
	}
	/**
	 * 判断节点是否存在子节点
	 * @param code code entity
	 * @return has children
	 */
	public static boolean hasChildren(Dict code){
		return getCacheByCode(code.getRoot()).hasChildren(code.getCode());
	}
	/**
	 * 根据代码获取代码对象
	 * @param root 根代码
	 * @param code 代码标识
	 * @return 临时或缓存中的code对像
	 */
	public static Dict searchCode(String root, String code){
		return getCacheByCode(root).searchCode(code);
	}
	
	/**
	 * 根据Id获取子节点
	 * @param root 根代码
	 * @param id 代码唯一序列
	 * @return 缓存中的子节点
	 */
	public static Collection<Dict> searchChildrenById(String root, String id){
		return getCacheByCode(root).searchChildrenById(id);
	}
	
	
	/**
	 * 根据title获取Code对象
	 * @param root 根代码
	 * @param title 代码标题
	 * @return 缓存中的代码对象
	 */
	public static Collection<Dict> searchCodeByTitle(String root, String title){
		return getCacheByCode(root).searchCodeByTitle(title);
	}
	
	/**
	 * 根据code Id获取Code对象
	 * @param root 根代码
	 * @param id 代码唯一序列
	 * @return 缓存中的代码对象
	 */
	public static Dict searchCodeById(String root, String id){
		// Unlike searchCode, this returns null when the id is not found.
		return getCacheByCode(root).searchCodeById(id);
	}
}
