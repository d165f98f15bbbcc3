/*
 * Static entry point to the dictionary cache. Each call first resolves the cached DictCacheElement
 * for a root code, then delegates the search (by code, id, title or children) to that element. The
 * cache bean is fetched lazily from CodeManagerBeanUtil and kept in a static field.
 */
package com.ralvalor.tiger.dict.utils;

import com.ralvalor.tiger.dict.IDict;
import com.ralvalor.tiger.dict.cache.DictCacheElement;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.cache.IElement;

import java.util.Collection;

/**
 * 字典操作数据帮助类
 */
public final class DictHelper {

    /**
     * Set on the first getCacheByRoot call and reused afterwards.
     */
    private static ICache DICT_CACHE;

    public static DictCacheElement getCacheByRoot(String root) {
        // The lookup is deferred until first use, so the module context must be in place by then.
        if (DICT_CACHE == null) {
            DICT_CACHE = (ICache) CodeManagerBeanUtil.getBean("dictCache");
        }
        IElement elem = DICT_CACHE.get(root);
        // An unknown root is reported as DictNotFoundException rather than a null result, so every
        // search method here throws for a missing root.
        if (elem == null) {
            throw new DictNotFoundException("root code '" + root + "' not found.");
        }
        return (DictCacheElement) elem.getValue();
    }

    public static Collection<IDict> searchChildren(String root, String code) {
        return getCacheByRoot(root).searchChildren(code);
    }

    public static Collection<IDict> searchChildren(IDict code) {
        return getCacheByRoot(code.getRoot()).searchChildren(code.getCode());
    }

    public static boolean hasChildren(IDict code) {
        return getCacheByRoot(code.getRoot()).hasChildren(code.getCode());
    }

    public static IDict search(String root, String code) {
        return getCacheByRoot(root).searchCode(code);
    }

    public static Collection<IDict> searchChildrenById(String root, String id) {
        return getCacheByRoot(root).searchChildrenById(id);
    }

    public static Collection<IDict> searchByTitle(String root, String title) {
        return getCacheByRoot(root).searchCodeByTitle(title);
    }

    public static IDict searchById(String root, String id) {
        return getCacheByRoot(root).searchCodeById(id);
    }
}
