/*
 * Keeps the whole organization tree in an ICache, one AVLNode per id holding the entry and its
 * direct children. The constructor empties the cache; setData then puts every node into it and
 * links children afterwards by reading each parent back from the cache. updateOrgBase and
 * removeOrgBase edit nodes fetched from the cache, and lookups never load anything that is
 * missing.
 */
package com.ralvalor.tiger.org.cache;

import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.org.OrgNotFoundException;
import com.ralvalor.tiger.org.entity.OrgBase;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询的部门信息结果的缓存
 */
public class OrgCacheElementImpl implements OrgCacheElement,Serializable{
    private static final long serialVersionUID = 1L;
    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());
    private AVLNodeCache<AVLNode> nodeCache = null;

    public OrgCacheElementImpl(ICache cache, Collection<OrgBase> orgBases) {
    	// The whole given cache is emptied, so nodes from an earlier load are not mixed with this
    	// one.
    	cache.removeAll();//清空缓存
        this.nodeCache = new AVLNodeCache<AVLNode>(cache);
        setData(orgBases);
    }

    /**
     * Example: A (id 1, parent 1), B (id 2, parent 1) and C (id 3, parent 9) give nodes 1, 2 and
     * 3; only B joins node 1's children, A being its own parent and C's parent 9 unknown, so C is
     * logged but still found by id.
     */
    protected void setData(Collection<OrgBase> orgBases) {
        if (orgBases == null) {
            orgBases = Collections.emptyList();
        }
        // All nodes must be in the cache before any linking, so a child listed before its parent
        // still finds it.
        for (OrgBase orgBase : orgBases) {
            this.add(orgBase);
        }
        for (OrgBase orgBase : orgBases) {
            this.addChildren(orgBase);
        }
    }

    /**
     * A second entry with the same id replaces the earlier node in the cache, children included.
     */
    private AVLNode add(OrgBase orgBase) {
        AVLNode node = new AVLNode(orgBase, new TreeSet<OrgBase>());
        nodeCache.put(this.getId(orgBase), node);
        return node;
    }

    private boolean addChildren(OrgBase orgBase) {
        Long parentId = this.getParentId(orgBase);
        // The parent is read back from the cache, which is why the first pass must already have
        // put it.
        AVLNode node = nodeCache.get(parentId);
        if (node == null) {
            logger.warn("find out-of-date data :[{}]{}, orgBase not found, lost it.", orgBase.getId(), orgBase.getFullName());
            return false;
        }
        node.addChild(orgBase);
        return true;
    }

    public void updateOrgBase(OrgBase orgBase) throws OrgNotFoundException{
        // An entry counts as new when no cached node holds its id; add then stores a fresh node
        // with no children.
        OrgBase oldOrgBase = this.searchById(this.getId(orgBase));
        if (oldOrgBase == null) {
            logger.debug("根据ID没有找到，表示缓存中无，新增");
            this.add(orgBase);
            // An entry whose parent id is its own id is top-level and is not linked under any
            // parent.
            if (!this.getId(orgBase).equals(this.getParentId(orgBase))) {
                AVLNode parent = nodeCache.get(this.getParentId(orgBase));
                if (parent == null) {
                    logger.warn("cannot found parent '{}' orgBase, lost orgBase '{}'.", this.getParentId(orgBase), orgBase.getFullName());
                } else {
                    parent.addChild(orgBase);
                }
            }
        } else {
            logger.debug("找到代码id匹配，使用ID来更新");
            // The existing node keeps its children; only its entry is replaced before updateParent
            // moves it between parents.
            AVLNode node = nodeCache.get(this.getId(oldOrgBase));
            node.setOrgBase(orgBase);
            this.updateParent(oldOrgBase, orgBase);
        }
    }

    private void updateParent(OrgBase old, OrgBase newOrg) throws OrgNotFoundException {
        // The parent recorded in the old version is looked up first; if it is not cached the
        // method throws before any children list changes.
        Long parentId = this.getParentId(old);
        AVLNode oldNode = nodeCache.get(parentId);
        if (oldNode == null) {
            logger.warn("find out-of-date data :'{}', orgBase id disaccord, lost it.", parentId);
            throw new OrgNotFoundException(String.valueOf(parentId));
        }
        oldNode.removeChild(old);
        // The new version joins its new parent, the old one unless it moved.
        AVLNode newNode = nodeCache.get(this.getParentId(newOrg));
        // A missing new parent is only logged, so the entry stays cached by id but is listed under
        // no parent.
        if (newNode == null) {
            logger.warn("cannot found parent '{}' orgBase, lost orgBase '{}'.", this.getParentId(newOrg), newOrg.getFullName());
        } else {
            newNode.addChild(newOrg);
        }
    }

    public void removeOrgBase(OrgBase orgBase) throws OrgNotFoundException {
        // The entry's own node goes before the parent check, so it stays removed even when the
        // exception below is thrown; an entry that is its own parent therefore always ends in that
        // exception.
        nodeCache.remove(this.getId(orgBase));
        Long parentId = this.getParentId(orgBase);
        AVLNode oldOrgBaseNode = nodeCache.get(parentId);
        if (oldOrgBaseNode == null) {
            logger.warn("find out-of-date data :'{}', orgBase not found, lost it.", parentId);
            throw new OrgNotFoundException(String.valueOf(parentId));
        }
        oldOrgBaseNode.removeChild(orgBase);
    }

    public Long getId(OrgBase orgBase) {
        return orgBase.getId();
    }

    public Long getParentId(OrgBase orgBase) {
        return orgBase.getParentId();
    }

    public OrgBase searchById(Long id) {
        // An id that is not cached gives null; nothing is loaded.
        AVLNode node = nodeCache.get(id);
        return node == null ? null : node.getOrgBase();
    }

    public Collection<OrgBase> searchChildrenById(Long id) {
        AVLNode node = nodeCache.get(id);
        // An unknown id gives an empty list rather than null.
        if (node == null) {
        	return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(node.getChildren());
    }
}
