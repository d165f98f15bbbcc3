/*
 * Deletes menu items and collects the functions that a set of roles may use on one menu. The
 * functions come from RoleMenuItem rows whose functions value is a comma-separated list.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateBaseDaoImpl;
import com.ralvalor.tiger.security.dao.MenuItemDao;
import com.ralvalor.tiger.security.entity.MenuItem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * 功能DAO接口实现
 * 
 */
public class MenuItemDaoImpl extends HibernateBaseDaoImpl<MenuItem> implements
		MenuItemDao {
	@Override
	public int deleteAllMenuItems() {
		// A bulk HQL delete that keeps the row whose id is ROOT and returns the number of rows
		// removed.
		return this.createQuery("delete MenuItem where id != 'ROOT'").executeUpdate();
	}

	@Override
	public Collection<String> searchMenuFunctionsByRoles(String menuId, String... roles) {
		if (roles == null || roles.length == 0) return Collections.emptyList();
		Collection<String> tempResult = this.createQuery("select t.functions from RoleMenuItem t where t.menuId=:menuId and t.role in (:roles)").
					setParameterList("roles", roles).
					setParameter("menuId", menuId).
					list();
		Collection<String> result = new HashSet<String>();
		for (String funs : tempResult) {
			// Commons-lang split skips empty tokens, so "a,,b" gives a and b. Whitespace-only
			// tokens are trimmed and dropped, and the HashSet merges a function that several roles
			// grant.
			String[] arrayFuns = StringUtils.split(funs, ',');
			if (arrayFuns == null) continue;
			for (String fun : arrayFuns) {
				fun = fun.trim();
				if (StringUtils.isNotBlank(fun)) result.add(fun);
			}
		}
		return result;
	}

}
