/*
 * Caches organization nodes lazily: a lookup that misses loads the node with its children through
 * OrgBaseManager inside a transaction and stores it under the requested id. Changes never edit
 * cached nodes; updateOrgBase and removeOrgBase only evict the affected ids so the next lookup
 * reloads them. setTransactionProcessingManager has to be called before the first miss, since
 * reloadCache runs the load through that manager.
 */
package com.ralvalor.tiger.org.cache;

import com.ralvalor.tiger.core.PlatformException;
import com.ralvalor.tiger.extend.cache.ICache;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingManager;
import com.ralvalor.tiger.org.OrgNotFoundException;
import com.ralvalor.tiger.org.entity.OrgBase;
import com.ralvalor.tiger.org.manager.OrgBaseManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 部门缓存，缓存未命中时从数据库按需加载
 */
public class OrgCacheElement3Impl implements OrgCacheElement,Serializable{
    private static final long serialVersionUID = 1L;
    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());
    private AVLNodeCache<AVLNode> nodeCache = null;
    protected TransactionProcessingManager transactionProcessingManager;
    
    public void setTransactionProcessingManager(TransactionProcessingManager transactionProcessingManager) {
		this.transactionProcessingManager = transactionProcessingManager;
	}

	private OrgBaseManager orgBaseManager;

    public OrgCacheElement3Impl(ICache cache, OrgBaseManager orgBaseManager) {
        this.nodeCache = new AVLNodeCache<AVLNode>(cache);
        this.orgBaseManager = orgBaseManager;
    }

    /**
     * Only evicts; the entry and its parent, and the parent it had when it moved, reload from the
     * database on next lookup.
     */
    public void updateOrgBase(OrgBase orgBase) throws OrgNotFoundException{
        // Example: id 5 cached under parent 2 and now under parent 3 evicts keys 2, 5 and 3; when
        // 5 is not cached, only 5 and 3 are evicted.
        AVLNode node = nodeCache.get(this.getId(orgBase));
        if (node != null) {
            nodeCache.remove(this.getParentId(node.getOrgBase()));
        }
        nodeCache.remove(this.getId(orgBase));
        nodeCache.remove(this.getParentId(orgBase));
    }

    public void removeOrgBase(OrgBase orgBase) throws OrgNotFoundException {
    	// Evicting the parent makes its children list reload without the removed entry.
    	nodeCache.remove(this.getId(orgBase));
    	nodeCache.remove(this.getParentId(orgBase));
    }

    public Long getId(OrgBase orgBase) {
        return orgBase.getId();
    }

    public Long getParentId(OrgBase orgBase) {
        return orgBase.getParentId();
    }

    /**
     * A miss triggers a reload; the result is null only when the load yields no node.
     */
    public OrgBase searchById(final Long id) {
        AVLNode node = nodeCache.get(id);
        if (node == null) {
        	node = reloadCache(id);
        }
        return node == null ? null : node.getOrgBase();
    }

    public Collection<OrgBase> searchChildrenById(Long id) {
        AVLNode node = nodeCache.get(id);
        if (node == null) {
        	node = reloadCache(id);
        }
        return Collections.unmodifiableCollection(node.getChildren());
    }

    /**
     * Any exception from the load is rethrown as PlatformException with the same message and
     * cause. The elapsed time logged afterwards covers only the put into the cache, not the
     * database load.
     */
    private AVLNode reloadCache(final Long id) {
    	AVLNode node = transactionProcessingManager.executeTransaction(new TransactionProcessingHandler<AVLNode>(){
			@Override
			public AVLNode executeHandler() {
				try {
					return orgBaseManager.searchOrgAVLNode(id);
				} catch (Exception e) {
					throw new PlatformException(e.getMessage(), e);
				}
			}
    	});
    	long startTime = System.currentTimeMillis();
        nodeCache.put(id, node);
        logger.warn("耗时:"+(System.currentTimeMillis() - startTime));
        return node;
    }
}
