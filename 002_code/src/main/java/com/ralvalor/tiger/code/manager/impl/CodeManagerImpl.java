/*
 * Implements the code manager by handing nearly every call to the code DAO, which it gets by
 * casting the base manager's DAO. Role-related calls go through an injected SecurityService. Role
 * names are first turned into role ids there, and the id-based queries then run on the DAO. Roles
 * are assigned to a code by loading the code, replacing its role set and saving it back through
 * the base manager.
 */
package com.ralvalor.tiger.code.manager.impl;

import com.ralvalor.tiger.dict.dao.CodeDao;
import com.ralvalor.tiger.dict.entity.Dict;
import com.ralvalor.tiger.code.exception.CodeHasChildException;
import com.ralvalor.tiger.code.exception.CodeNotFoundException;
import com.ralvalor.tiger.code.manager.CodeManager;
import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.extend.manager.BaseManagerImpl;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.SimplePagination;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.service.SecurityService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CodeManagerImpl extends BaseManagerImpl<Dict> implements CodeManager {
	private SecurityService securityService;

	/**
	 * The DAO configured on the base manager must be a CodeDao; any other type makes every method
	 * here fail with ClassCastException.
	 */
	private CodeDao getCodeDao()
	{
		return (CodeDao) getDao();
	}
	
	@Override
	public Collection<Dict> getChild(String root)
	{
		return getCodeDao().getChild(root);
	}
	
	@Override
	public Pagination<Dict> getCode(int begin, int pageSize)
	{
		return getCodeDao().getCode(begin, pageSize);
	}
	@Override
	public Dict getCodeByRootAndCode(String root, String code)
	{
		return getCodeDao().getCodeByRootAndCode(root, code);
	}
	
	@Override
	public  Collection< Dict > getCodesFromCache() {
		return getCodeDao().getCodesFromCache();
	}
	
	@Override
	public Dict insertChildCode( Dict code ) {
		return getCodeDao().insertChildCode( code );
	}
		
	@Override
	public Dict insertRootCode( Dict code ) {
		return getCodeDao().insertRootCode( code );
	}
	
	@Override
	public int modifyCode(Dict code) {
		return getCodeDao().modifyCode(code);
	}
	
	@Override
	public void reload()
	{
		getCodeDao().reload();
	}
	
	@Override
	public void removeCode( Dict code ) {
		getCodeDao().removeCode( code );
	}
	
	@Override
	public void removeCodeByIds(String Id)
			throws CodeNotFoundException, CodeHasChildException {
		getCodeDao().removeCodeByIds(Id);
		
	}
	
	@Override
	public Collection<Dict> getCodes() {

        return getCodeDao().getCode();
	}
	
	@Override
	public Collection<Dict> getCodeByRoleIds(Serializable[] roleIds) {
		return getCodeDao().getCodeByRoleIds(roleIds);
	}
	
	@Override
	public Collection<Dict> getCodeByRoleNames(String[] roleNames) {
		// Turns the names into ids with the security service; an empty result returns an immutable
		// empty list at once, so the DAO is never queried with no ids.
		Collection<Serializable> roleIds= securityService.getCanOperatorRoleIds(roleNames,false);
		if(roleIds.isEmpty())
		{
			return Collections.emptyList(); 
		}
		return getCodeByRoleIds(roleIds.toArray(new Serializable[0]));
	}
	
	@Override
	public Pagination<Dict> getCode(String title, int begin,int length)
	{
		return getCodeDao().getCode(title,begin, length);
	}
	
	@Override
	public Pagination<Dict> getCodeByRoleIds(Serializable[] roleIds,int begin, int pageSize){
		return getCodeDao().getCodeByRoleIds(roleIds, begin, pageSize);
	}

	@Override
	public Collection<Role> getCodeRoles(Serializable codeId) {
		Dict code = findById(codeId);
		// Copies the roles into a new list, so changes to the result do not touch the entity's own
		// role collection.
		return new ArrayList<Role>(code.getRoles());
	}
	
	
	@Override
	public Collection<String> getCodeIdsByRoleId(Long roleId) {
		 return getCodeDao().getCodeIdsByRoleId(roleId);
	}

	@Override
	public void updateCodeRoles(Serializable codeId, Serializable... roleIds) {
		Dict code = get(codeId);
		Collection<Role> roles = securityService.getRoleByIds(roleIds);
		// Clearing before adding makes the given ids replace the current roles rather than extend
		// them: roles {1,2} with ids (3) end as {3}. The change is stored only by the update call
		// below.
		code.getRoles().clear();
		code.getRoles().addAll(roles);
		update(code);
		
	}

	@Override
	public void updateRoleCodes(Long roleID, String[] codeIdArr) {
		 getCodeDao().updateRoleCodes(roleID, codeIdArr);
	}
	
	/**
	 * Must be injected before any call that goes through the security service (role-name queries,
	 * role assignment, grantable roles), since those calls use this field directly.
	 */
	public void setSecurityService(SecurityService securityService) {
		this.securityService = securityService;
	}

	@Override
	public Pagination<Dict> getCodeByRoleNames(String[] roleNames, int begin,
			int count) {
		Collection<Serializable> roleIds= securityService.getCanOperatorRoleIds(roleNames,false);
		if(roleIds.isEmpty())
		{
			// Same empty-ids guard as the list version, but it returns an empty pagination instead
			// of an empty list.
			return SimplePagination.emptySplitPageResult(); 
		}
		return getCodeByRoleIds(roleIds.toArray(new Serializable[0]),begin,count);
	}
	
	@Override
	public Collection<TitleObject> getCanGrantRoles(Serializable operatorId,
			boolean manageAll) {
		return securityService.getCanGrantRoles(operatorId, manageAll);
	}
}
