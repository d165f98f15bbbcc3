package com.ralvalor.tiger.code.utils;

import com.ralvalor.tiger.dict.cache.CodeCacheElement;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.code.exception.CodeNotFoundException;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.IElement;

import java.util.Collection;

/**
 * Static lookups over per-root trees held in the "codeCache" bean.
 */
public final class CodeHelper {

	/**
	 * Loaded lazily on first use with no synchronisation; concurrent first calls may each fetch
	 * the bean, and all get the same cache.
	 */
	private static ICache CODE_CACHE;

	/**
	 * 根据根结点查询code
	 *
	 * @param code root的code id
	 * @return CodeCacheElement 代码缓存key对象
	 * @throws CodeNotFoundException
	 */
	public static CodeCacheElement getCacheByCode(final String code) {
		// Fails with NullPointerException if the module context has not been injected yet.
		if (CODE_CACHE == null) {
			CODE_CACHE = (ICache) CodeManagerBeanUtil.getBean("codeCache");
		}

		IElement elem = CODE_CACHE.get(code);

		// An unknown root throws CodeNotFoundException instead of returning null. The element's
		// value must be a CodeCacheElement.
		if (elem == null) {
			throw new CodeNotFoundException("root code '" + code + "' not found.");
		}

		return (CodeCacheElement) elem.getValue();

	}

	/**
	 * 查找指定的子Code列表;
	 *
	 * @param root 树根
	 * @param code 父节点id
	 * @return Collection<Code>
	 */
	public static Collection< Dict > searchChildren( final String root, final String code ) {
		return getCacheByCode(root).searchChildren(code);
	}

	/**
	 *
	 * 查找指定的子Code列表
	 *
	 * @param code
	 * @return Collection<Code>
	 */
	public static Collection< Dict > searchChildren( final Dict code ) {
		// Uses the code's own root and its code value, not its id, as the parent key.
		return getCacheByCode(code.getRoot()).searchChildren(code.getCode());
	}

	/**
	 *
	 * 判断Code是否有子对象
	 *
	 * @param code
	 * @return boolean true有子对象; false无子对象
	 */
	public static boolean hasChildren( final Dict code ) {
		return getCacheByCode(code.getRoot()).hasChildren(code.getCode());
	}

	/**
	 *
	 * 查找指定的Code对象
	 *
	 * @param root 树根
	 * @param code 代码id
	 * @return Code 代码实体
	 */
	public static Dict searchCode( final String root, final String code ) {
		return getCacheByCode(root).searchCode(code);
	}

	/**
	 *
	 * 查找指定的Code列表
	 *
	 * @param root 树根
	 * @param id 代码主键
	 * @return Collection<Code> 代码列表
	 */
	public static Collection< Dict > searchChildrenById( final String root, final String id ) {
		return getCacheByCode(root).searchChildrenById(id);
	}

	/**
	 * 查找指定的Code列表
	 *
	 * @param title
	 * @return Collection<Code>
	 */
	public static Collection< Dict > searchCodeByTitle( final String root, final String title ) {
		return getCacheByCode(root).searchCodeByTitle(title);
	}

	/**
	 *
	 * 查找指定的Code对象
	 *
	 * @param id  主键ID
	 * @return Code 代码实体
	 */
	public static Dict searchCodeById( final String root, final String id ) {
		return getCacheByCode(root).searchCodeById(id);
	}
}
