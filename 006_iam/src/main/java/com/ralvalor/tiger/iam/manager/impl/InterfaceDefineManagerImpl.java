/*
 * Manages interface definitions and keeps two in-memory caches in step with the store: one keyed
 * by id and one keyed by alias, both pointing at the same objects. Lookups fill the caches on a
 * miss. Updates re-cache the stored entity, and deletes evict it. fastUpdateIfaceCache and
 * removeIfaceCache are the only places that change the caches. That keeps an id and its alias
 * entries in step.
 */
package com.ralvalor.tiger.iam.manager.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.iam.IfaceType;
import com.ralvalor.tiger.iam.entity.DefineBean;
import com.ralvalor.tiger.iam.entity.IfaceDefine;
import com.ralvalor.tiger.iam.manager.InterfaceDefineManager;
import com.ralvalor.tiger.iam.utils.jdbc.Jdbc;
import com.ralvalor.tiger.iam.utils.webpost.Webpost;
import com.ralvalor.tiger.iam.utils.webservice.WebService;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 定义接口管理实现
 * 
 */
public class InterfaceDefineManagerImpl extends BaseManagerImpl<IfaceDefine>
	implements InterfaceDefineManager {
	
	/**
	 * Hashtable synchronizes each single get or put. A null key throws NullPointerException.
	 */
	private Map<Serializable, IfaceDefine> ifaceDefineCache = new Hashtable<Serializable, IfaceDefine>();
	/**
	 * Keyed by alias, so finding the entries for one id needs a full scan (see removeIfaceCache).
	 */
	private Map<String, IfaceDefine> ifaceDefineAliasCache = new Hashtable<String, IfaceDefine>();
	
	@Override
	public void updateInterfaceDefine(IfaceDefine data) {
		// Loads the stored entity and copies only the fields below onto it, with modifyDate set to
		// now. Fields not copied here keep their stored values.
		IfaceDefine updateData = dao.get(data.getId());
		updateData.setAlias(data.getAlias());
		updateData.setMender(data.getMender());
		updateData.setDefine(data.getDefine());
		updateData.setDescription(data.getDescription());
		updateData.setModifyDate(new Date());
		updateData.setIfaceType(data.getIfaceType());
		updateData.setTitle(data.getTitle());
		updateData.setType(data.getType());
		dao.update(updateData);
		// 更新缓存
		fastUpdateIfaceCache(updateData);
	}
	
	@Override
	public IfaceDefine fastLoadIfaceDefine(Serializable defineId) {
		// A null id throws NullPointerException here, because Hashtable rejects null keys.
		IfaceDefine ifaceDefine = ifaceDefineCache.get(defineId);
		if (ifaceDefine == null) {
			// On a miss this falls back to the inherited get. A null result is not cached, so an
			// unknown id reaches the store on every call.
			ifaceDefine = get(defineId);
			if (ifaceDefine != null) {
				fastUpdateIfaceCache(ifaceDefine);
			}
		}
		return ifaceDefine;
	}
	
	@Override
	public IfaceDefine fastLoadIfaceDefineAlias(String defineAlias) {
		IfaceDefine ifaceDefine = ifaceDefineAliasCache.get(defineAlias);
		if (ifaceDefine == null) {
			// Queries by alias equality. A definition found this way is cached under both its id
			// and its alias.
			ifaceDefine = findUniqueByCondition(Conditions.eq("alias", defineAlias));
			if (ifaceDefine != null) {
				// 存储cache
				fastUpdateIfaceCache(ifaceDefine);
			}
		}
		return ifaceDefine;
	}

	/**
	 * 更新缓存
	 * 
	 * @param ifaceDefine
	 */
	protected void fastUpdateIfaceCache(IfaceDefine ifaceDefine) {
		// The definition's previous alias entry is dropped first, so a changed alias no longer
		// resolves to it.
		removeIfaceCache(ifaceDefine.getId());
		// The same object is stored under its id, so the id and alias caches share one instance.
		ifaceDefineCache.put(ifaceDefine.getId(), ifaceDefine);
		// 如果别名不为空
		String alias = ifaceDefine.getAlias();
		// Null, empty and whitespace-only aliases are not indexed. A definition with alias "  " is
		// cached by id only, and alias lookups for it always query the store.
		if (StringUtils.isNotBlank(alias)) {
			ifaceDefineAliasCache.put(alias, ifaceDefine);
		}
	}

	/**
	 * 从缓存中去掉定义：按id及其别名
	 * 
	 * @param defineId
	 */
	protected void removeIfaceCache(Serializable defineId) {
		ifaceDefineCache.remove(defineId);
		// Scans every cached alias entry and removes all that belong to this id. Iterator.remove
		// avoids ConcurrentModificationException during the scan.
		for (Iterator<IfaceDefine> it = ifaceDefineAliasCache.values().iterator(); it.hasNext();) {
			// Ids are compared with equals, so a Long 5 and an Integer 5 count as different ids.
			// The same holds for keys in ifaceDefineCache.
			if (it.next().getId().equals(defineId)) {
				it.remove();
			}
		}
	}

	@Override
	public IfaceDefine update(IfaceDefine entity) {
		// Caches the entity returned by the parent update, not the argument.
		IfaceDefine ifaceDefine = super.update(entity);
		fastUpdateIfaceCache(ifaceDefine);
		return ifaceDefine;
	}

	@Override
	public void delete(IfaceDefine entity) {
		// The store is changed first. If super.delete throws, the cache entries stay.
		super.delete(entity);
		removeIfaceCache(entity.getId());
	}

	@Override
	public IfaceDefine deleteById(Serializable id) {
		IfaceDefine ifaceDefine = super.deleteById(id);
		removeIfaceCache(id);
		return ifaceDefine;
	}

	@Override
	public int deleteById(Serializable... ids) {
		// Evicts every id passed, whether or not the store actually deleted it. The returned count
		// comes only from the store.
		int count = super.deleteById(ids);
		for (Serializable id : ids) {
			removeIfaceCache(id);
		}
		return count;
	}

    @Override
    public void updateBatch(long[] ids, DefineBean defineBean) {
        // For each id, the stored type decides which part of defineBean applies. SOCKET, MQ and
        // MEMORY definitions, or a null part, get their define written back unchanged.
        for (long id : ids) {
            // The primitive long is boxed to Long for the lookup.
            IfaceDefine ifaceDefine = this.get(id);
            String type = ifaceDefine.getType();
            String define = ifaceDefine.getDefine();
            //webservice修改
            if (IfaceType.WEBSERVICE.name().equals(type)) {
                WebService update = defineBean.getWebservice();
                if (update != null) {
                    // Parses the stored JSON define, overwrites the listed fields, and serializes
                    // it again. Each listed field is copied even when the new value is null. For
                    // example, a null wsdl URL in the update clears the stored one.
                    WebService webService = JSON.parseObject(define, WebService.class);
                    webService.setWsdlUrl(update.getWsdlUrl());
                    webService.setServiceName(update.getServiceName());
                    webService.setPortName(update.getPortName());
                    define = JSON.toJSONString(webService);
                }

            //jdbc修改
            } else if (IfaceType.JDBC.name().equals(type)) {
                Jdbc update = defineBean.getJdbc();
                if (update != null) {
                    // All four connection fields, including the password, are taken from the
                    // update together.
                    Jdbc jdbc = JSON.parseObject(define, Jdbc.class);
                    jdbc.setDriverclass(update.getDriverclass());
                    jdbc.setJdbcUrl(update.getJdbcUrl());
                    jdbc.setUsername(update.getUsername());
                    jdbc.setPassword(update.getPassword());
                    define = JSON.toJSONString(jdbc);
                }
            //webpost修改
            } else if (IfaceType.WEBPOST.name().equals(type)) {
                Webpost update = defineBean.getWebpost();
                if (update != null) {
                    Webpost webpost = JSON.parseObject(define, Webpost.class);
                    webpost.setUrl(update.getUrl());
                    define = JSON.toJSONString(webpost);
                }
            }
            ifaceDefine.setDefine(define);
            // this.update also re-caches the returned entity.
            this.update(ifaceDefine);
            fastUpdateIfaceCache(ifaceDefine);
        }

    }

}
