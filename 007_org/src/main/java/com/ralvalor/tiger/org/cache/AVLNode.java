/*
 * Holds one cached organization together with the collection of its direct children. The cache
 * classes fill and edit that collection through the package-level add and remove methods, while
 * readers get it only as a read-only view.
 */
package com.ralvalor.tiger.org.cache;

import com.ralvalor.tiger.org.entity.OrgBase;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * 缓存中的部门节点，保存部门及其子部门
 */
public class AVLNode implements Serializable{
    private static final long serialVersionUID = 5434796387298089001L;
    OrgBase orgBase = null;
    Collection<OrgBase> childs = null;

    /**
     * A null child collection becomes an empty LinkedList, so later calls never meet null; the
     * cache classes pass a TreeSet, which orders children by OrgBase's natural ordering.
     */
    public AVLNode(OrgBase orgBase, Collection<OrgBase> childs) {
        this.orgBase = orgBase;
        this.childs = childs;
        if (this.childs == null) {
            this.childs = new LinkedList<OrgBase>();
        }
    }

    /**
     * A child whose id equals this node's id is skipped, so a top-level entry whose parent id is
     * its own id never lists itself as a child.
     */
    protected void addChild(OrgBase child) {
        if (child.getId().equals(orgBase.getId())) {
            return;
        }
        childs.add(child);
    }

    protected void removeChild(OrgBase child) {
        childs.remove(child);
    }

    public OrgBase getOrgBase() {
        return orgBase;
    }

    public int getSize() {
        return childs.size();
    }

    /**
     * The view is over the live collection, so later additions and removals show through it.
     */
    public Collection<OrgBase> getChildren() {
        return Collections.unmodifiableCollection(childs);
    }

    protected void setOrgBase(OrgBase orgBase) {
        this.orgBase = orgBase;
    }
}
