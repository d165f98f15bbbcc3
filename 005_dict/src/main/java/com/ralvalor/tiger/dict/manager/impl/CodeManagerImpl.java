/*
 * Implements the dictionary service mostly by forwarding each call to the CodeDao held by the base
 * manager. The role-name queries first ask SecurityService for matching role ids and stop early
 * when there are none. Role assignment for a single entry loads the entity, swaps its role set in
 * place and saves it.
 */
package com.ralvalor.tiger.dict.manager.impl;

import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.dict.dao.CodeDao;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.dict.exception.CodeHasChildException;
import com.ralvalor.tiger.dict.exception.DictNotFoundException;
import com.ralvalor.tiger.dict.manager.CodeManager;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.SimplePagination;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.service.SecurityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CodeManagerImpl extends
		BaseManagerImpl<Dict> implements CodeManager
{
	/**
	 * Injected through setSecurityService; it must be set before any role-name, role-update or
	 * grant method is called.
	 */
	private SecurityService securityService;

	/**
	 * Casts the DAO held by the base class, so that DAO must be a CodeDao or every call here
	 * throws ClassCastException.
	 */
	private CodeDao getCodeDao()
	{
		return (CodeDao) getDao();
	}

	public Collection<Dict> getChild(String parent)
	{
		return getCodeDao().getChild(parent);
	}
	
	public Pagination<Dict> getCode(int begin, int count)
	{
	    return getCodeDao().getCode(begin, count);
	}

	public Dict getCodeByRootAndCode(String root, String code)
	{
		return getCodeDao().getCodeByRootAndCode(root, code);
	}

	public Collection<Dict> getCodesFromCache()
	{
		return getCodeDao().getCodesFromCache();
	}

	public Dict insertChildCode(Dict code)
	{
		return getCodeDao().insertChildCode(code);
	}

	public Dict insertRootCode(Dict code)
	{
		return getCodeDao().insertRootCode(code);
	}

	public int modifyCode(Dict code)
	{
		return getCodeDao().modifyCode(code);
	}

	public void reload()
	{
		getCodeDao().reload();
	}

	public void removeCode(Dict code)
	{
		getCodeDao().removeCode(code);
	}

	public void removeCodeByIds(String codeIds) throws DictNotFoundException,
	        CodeHasChildException
    {
		getCodeDao().removeCodeByIds(codeIds);
	}

	/**
	 * Calls the DAO's no-argument getCode, not the cache.
	 */
	public Collection<Dict> getCodes()
	{
		return getCodeDao().getCode();
	}

	public Collection<Dict> getCodeByRoleIds(Serializable[] roleIds)
	{
		return getCodeDao().getCodeByRoleIds(roleIds);
	}

	/**
	 * When no role ids match, this returns an empty list and skips the DAO query; otherwise the
	 * ids go to the array-based lookup.
	 */
	public Collection<Dict> getCodeByRoleNames(String[] roleNames)
	{
        Collection<Serializable> roleIds = securityService.getCanOperatorRoleIds(roleNames, false);
        
        if(roleIds.isEmpty())
        {
            return Collections.emptyList();
        }

		return getCodeByRoleIds(roleIds.toArray(new Serializable[]{}));
	}

    public Pagination<Dict> getCode(final String code, final int begin, final int count)
    {
        return getCodeDao().getCode(code, begin, count);
    }

    @Override
    public Pagination<Dict> getCodeByRoleIds(Serializable[] roleIds, int begin,
            int count)
    {
        return getCodeDao().getCodeByRoleIds(roleIds, begin, count);
    }

    @Override
    public Collection<Role> getCodeRoles(Serializable codeID)
    {
        Dict code = findById(codeID);
        // Copies the entity's live set into a new list, so changes the caller makes to the result
        // never touch the mapped roles.
        return new ArrayList<Role>(code.getRoles());
    }
    
    @Override
    public Collection<String> getCodeIdsByRoleId(final Long roleId)
    {
        return getCodeDao().getCodeIdsByRoleId(roleId);
    }

    @Override
    public void updateCodeRoles(Serializable codeId, Serializable... roleIds)
    {
        // Loads the entity so that the change to its roles is saved back through update.
        Dict code = get(codeId);
        
        Collection<Role> roles = securityService.getRoleByIds(roleIds);
        
        // Clearing before addAll makes this a full replacement rather than a merge: afterwards the
        // entry holds just the roles returned for the given ids.
        code.getRoles().clear();
        code.getRoles().addAll(roles);
        update(code);
    }
    
    @Override
    public void updateRoleCodes(Long roleID, String[] codeIds)
    {
        getCodeDao().updateRoleCodes(roleID, codeIds);
    }
    

    public void setSecurityService(SecurityService securityService)
    {
        this.securityService = securityService;
    }

    /**
     * Paged form of the name lookup; with no matching role ids it returns an empty page and makes
     * no DAO call.
     */
    @Override
    public Pagination<Dict> getCodeByRoleNames(String[] roleNames, int begin,
            int count)
    {
        Collection<Serializable> roleIds = securityService.getCanOperatorRoleIds(roleNames, false);

        if (roleIds.isEmpty())
        {
            return SimplePagination.emptySplitPageResult();
        }

        return getCodeByRoleIds(roleIds.toArray(new Serializable[] {}), begin,
                count);
    }

    @Override
    public Collection<TitleObject> getCanGrantRoles(Serializable operatorId , boolean isAdmin)
    {
        return securityService.getCanGrantRoles(operatorId, isAdmin);
    }


}
