/*
 * Builds a map from menu id to the functions that one or several roles hold on that menu. Both
 * lookups fetch RoleMenuItem rows, either by a single role name or with an HQL in-list. They pass
 * the rows to one private merge step, which splits each comma-separated functions value and joins
 * the pieces per menu.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.RoleMenuItemDao;
import com.ralvalor.tiger.security.entity.RoleMenuItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

/**
 * 角色功能匹配接口支持实现
 * 
 */
public class RoleMenuItemDaoImpl extends HibernateSequenceBaseDaoImpl<RoleMenuItem> implements RoleMenuItemDao {
    @Override
    public Map<String,String[]> getRoleMenuItem(String roleName){
        // Spring's Assert.hasLength throws IllegalArgumentException for a null or empty role name
        // before any query runs.
        Assert.hasLength(roleName);
        List<RoleMenuItem> rms=this.findByProperty("role", roleName);
        return createMenuItemFunctionMap(rms);
    }
    
    @SuppressWarnings("rawtypes")
	@Override
    public Map<String,String[]> getRoleMenuItem(String...roles){
    	// A null or empty role array returns an empty map without binding an empty parameter list.
    	if(roles==null || roles.length==0) return Collections.emptyMap();
        List<RoleMenuItem> rms=this.createQuery("from RoleMenuItem r where r.role in(:roles)").setParameterList("roles", roles).list();
        return createMenuItemFunctionMap(rms);
    }

	/**
	 * Two rows for menu M1 with "add,edit" and "edit,del" merge to M1 holding add, edit and del,
	 * in no fixed order. A row with blank functions still adds its menu with an empty array.
	 * Tokens are not trimmed here.
	 */
	private Map<String, String[]> createMenuItemFunctionMap(List<RoleMenuItem> rms) {
	    Map<String,Set<String>> tempResult=new HashMap<String,Set<String>>();
        for(RoleMenuItem item:rms){
            String[] arrayFunctions=new String[0];
            String functions = item.getFunctions();
            if(StringUtils.isNotBlank(functions)){
                arrayFunctions = StringUtils.split(functions,',');
            }
            String menuId=item.getMenuId();
            Set<String> funs=tempResult.get(menuId);
            if (null == funs) {
				funs = new HashSet<String>();
				tempResult.put(menuId, funs);
			}
            for(String fun : arrayFunctions){
				funs.add(fun);
			}
            
        }
        Map<String,String[]> result=new HashMap<String, String[]>();
        for(Map.Entry<String,Set<String>> entry:tempResult.entrySet()){
        	Set<String> funsets = entry.getValue();
			result.put(entry.getKey(), funsets.toArray(new String[funsets.size()]));
        }
        return result;
	}
}
