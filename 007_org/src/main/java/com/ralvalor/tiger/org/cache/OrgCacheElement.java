/*
 * Contract shared by the org caches: look up an organization or its direct children by id, read an
 * entry's parent id, and keep the cache in step when an organization is updated or removed.
 */
package com.ralvalor.tiger.org.cache;

import com.ralvalor.tiger.org.OrgNotFoundException;
import com.ralvalor.tiger.org.entity.OrgBase;

import java.util.Collection;

/**
 * 部门缓存
 */
public interface OrgCacheElement {
    /**
     * 获取父节点id
     */
    public Long getParentId(OrgBase orgBase);

    /**
     * 通过ID获取实体.
     */
    public OrgBase searchById(Long id);

    /**
     * 通过ID 获取子部门.
     */
    public Collection<OrgBase> searchChildrenById(Long id);

    /**
     * Reflects a changed organization in the cache; the implementations either edit cached nodes
     * in place or evict them for a later reload.
     */
    public void updateOrgBase(OrgBase orgBase) throws OrgNotFoundException;

    public void removeOrgBase(OrgBase orgBase) throws OrgNotFoundException;
}
