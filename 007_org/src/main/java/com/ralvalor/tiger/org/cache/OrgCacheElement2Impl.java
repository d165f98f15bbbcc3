/*
 * Keeps the whole organization tree in an ICache, one AVLNode per id holding the entry and its
 * direct children. The constructor loads every entry at once: setData builds all nodes in a local
 * HashMap, links each entry under its parent, and only then puts the finished nodes into the
 * cache. After that, updateOrgBase and removeOrgBase edit cached nodes one entry at a time, and
 * the search methods only read what is cached, never loading anything.
 */
package com.ralvalor.tiger.org.cache;

import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.org.OrgNotFoundException;
import com.ralvalor.tiger.org.entity.OrgBase;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 部门缓存，先在本地Map中组装节点再放入缓存
 */
public class OrgCacheElement2Impl implements OrgCacheElement,Serializable{
    private static final long serialVersionUID = 1L;
    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());
    private AVLNodeCache<AVLNode> nodeCache = null;

    public OrgCacheElement2Impl(ICache cache, Collection<OrgBase> orgBases) {
        nodeCache = new AVLNodeCache<AVLNode>(cache);
        setData(orgBases);
    }

    /**
     * Example: A (id 1, parent 1), B (id 2, parent 1) and C (id 3, parent 9) give nodes 1, 2 and
     * 3; node 1 gets child B only, since A is its own parent and parent 9 is unknown, so C is
     * logged yet still found by id 3.
     */
    protected void setData(Collection<OrgBase> orgBases) {
        HashMap<Long, AVLNode> avlNodes = new HashMap<Long, AVLNode>();
        if (orgBases == null) {
            orgBases = Collections.emptyList();
        }
        // The first pass must finish before the second, so a child listed before its parent still
        // finds the parent's node.
        for (OrgBase orgBase : orgBases) {
            this.add(orgBase, avlNodes);
        }
        for (OrgBase orgBase : orgBases) {
            this.addChildren(orgBase, avlNodes);
        }
        // Each node is put into the cache once, already holding all of its children.
        for (Map.Entry<Long, AVLNode> entry : avlNodes.entrySet()) {
            nodeCache.put(entry.getKey(), entry.getValue());
        }
    }

    private AVLNode add(OrgBase orgBase, HashMap<Long, AVLNode> avlNodes) {
        // With duplicate ids the first entry keeps the node; later ones are logged and skipped.
        if (avlNodes.containsKey(this.getId(orgBase))) {
            logger.warn("find out-of-date data :[{}]{}, orgBase id already exit.", orgBase.getId(), orgBase.getFullName());
            return null;
        }
        AVLNode node = new AVLNode(orgBase, new TreeSet<OrgBase>());
        avlNodes.put(this.getId(orgBase), node);
        return node;
    }

    /**
     * An entry whose parent is absent stays searchable by its own id but appears in no children
     * list.
     */
    private boolean addChildren(OrgBase orgBase, HashMap<Long, AVLNode> avlNodes) {
        Long parentId = this.getParentId(orgBase);
        AVLNode node = avlNodes.get(parentId);
        if (node == null) {
            logger.warn("find out-of-date data :[{}]{}, orgBase not found, lost it.", orgBase.getId(), orgBase.getFullName());
            return false;
        }
        node.addChild(orgBase);
        return true;
    }

    public void updateOrgBase(OrgBase orgBase) throws OrgNotFoundException{
        // An entry counts as new when no cached node holds its id.
        OrgBase oldOrgBase = this.searchById(this.getId(orgBase));
        if (oldOrgBase == null) {
            logger.debug("根据ID没有找到，表示缓存中无，新增");
            nodeCache.put(this.getId(orgBase), new AVLNode(orgBase, new TreeSet<OrgBase>()));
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
            // The existing node keeps its children; only its entry is replaced before its place
            // under a parent is moved.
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
        // Removes first so that the child set, a TreeSet, holds the new version in place of the
        // old, under the new parent when the parent changed.
        oldNode.removeChild(old);
        // Example: id 7 moving from parent 2 to parent 3 leaves node 2 without it and adds it to
        // node 3; if node 3 is missing, only a warning is logged.
        AVLNode newNode = nodeCache.get(this.getParentId(newOrg));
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

    /**
     * An id that is not cached gives null; nothing is loaded.
     */
    public OrgBase searchById(Long id) {
        AVLNode node = nodeCache.get(id);
        return node == null ? null : node.getOrgBase();
    }

    /**
     * An unknown id gives an empty list rather than null.
     */
    public Collection<OrgBase> searchChildrenById(Long id) {
        AVLNode node = nodeCache.get(id);
        if (node == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(node.getChildren());
    }
}
