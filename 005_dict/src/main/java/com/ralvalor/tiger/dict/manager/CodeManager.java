/*
 * Declares the dictionary service: paged and full listings, lookups by root and code or by parent,
 * and a cache with reload. It also covers tree inserts, updates, removals, and the links between
 * codes and roles. Role-name queries are resolved to role ids before the code lookup.
 */
package com.ralvalor.tiger.dict.manager;

import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeHasChildException;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.Collection;

public interface CodeManager extends BaseManager<Dict> {

    /**
     * Pages over all entries starting at offset begin and returning at most count rows.
     */
    Pagination<Dict> getCode(int begin, int count);

    Pagination<Dict> getCodeByRoleIds(Serializable[] roleIds, int begin,
            int count);

    /**
     * Takes role names in place of ids; the implementation turns them into ids first.
     */
    Pagination<Dict> getCodeByRoleNames(String[] roleNames, final int begin,
            final int count);

    Collection<Dict> getCodeByRoleIds(Serializable[] roleIds);

    Collection<Dict> getCodeByRoleNames(String[] roleNames);

    Pagination<Dict> getCode(final String code, final int begin, final int count);

    Collection<Dict> getChild(String parent);

    /**
     * Reads the cached entries; reload refreshes that cache.
     */
    Collection<Dict> getCodesFromCache();

    void reload();

    Dict insertRootCode(final Dict code);

    /**
     * 向子树添加一个子节点。
     * 
     * @param code
     * @return
     */
    Dict insertChildCode(Dict code);

    /**
     * 删除一个节点。
     * 
     * @param code
     */
    void removeCode(final Dict code);

    /**
     * 根据传入的codeId删除节点。
     * 
     * @param codeId
     *            code主键id
     * @throws DictNotFoundException
     *             如果节点code不存在将抛出此异常
     * @throws CodeHasChildException
     *             如果存在子节点，将抛出此异常
     */
    void removeCodeByIds(String codeId) throws DictNotFoundException,
            CodeHasChildException;

    /**
     * 修改节点的信息。
     * 
     * @param code
     * @return
     */
    int modifyCode(final Dict code);

    /**
     * Full listing read through the DAO rather than the cache.
     */
    Collection<Dict> getCodes();

	Dict getCodeByRootAndCode(String root, String code);

	/**
	 * Returns the roles linked to the entry with this primary key.
	 */
	Collection<Role> getCodeRoles(Serializable codeID);

    /**
     * Replaces all of an entry's role links with the given roles.
     */
    void updateCodeRoles(Serializable codeId, Serializable... roleIds);

    /**
     * Sets which codes are linked to one role, working from the role's side.
     */
    void updateRoleCodes(final Long roleID , String[] codeIds);

    Collection<String> getCodeIdsByRoleId(final Long roleId);
    
    /**
     * Lists the roles this operator may grant; the isAdmin flag is passed on to the security
     * service.
     */
    Collection<TitleObject> getCanGrantRoles(Serializable operatorId , boolean isAdmin);
}
