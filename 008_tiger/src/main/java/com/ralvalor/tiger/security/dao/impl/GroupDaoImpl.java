/*
 * Pages through the groups granted to one user. An HQL query first collects the ids in the user's
 * grantGroups collection. Those ids then become one extra id-in condition, added after the
 * caller's conditions, for the inherited count and paged find.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.SimplePagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.GroupDao;
import com.ralvalor.tiger.security.entity.Group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 组对象基础DAO支持实现
 *
 */
public class GroupDaoImpl extends HibernateSequenceBaseDaoImpl<Group> implements GroupDao {

	@SuppressWarnings("rawtypes")
	@Override
	public Pagination<Group> searchGrantGroups(Serializable userId,int beginIndex,int count,Condition... conditions){
		Collection<Long> groups=this.createQuery("select group.id from User user, Group group where user.id=:id and group in elements(user.grantGroups)").setParameter("id", userId).list();
		// When the user has no granted groups the method returns early, so Conditions.in is never
		// built from an empty id list.
		if(groups.isEmpty()) return SimplePagination.emptySplitPageResult();
		ArrayList<Condition> condlist= new ArrayList<Condition>();
		if(conditions!=null){
			for(Condition c:conditions){
				condlist.add(c);
			}
		}
		Condition incond=Conditions.in("id", groups);
		condlist.add(incond);
		Condition[] conds=condlist.toArray(new Condition[condlist.size()]);
		// The count runs before the page query, so a filter that matches nothing returns the empty
		// page without a second fetch.
		int totalCount=this.countByCondition(conds);
		if(totalCount<1) return SimplePagination.emptySplitPageResult();
		return this.findAll(beginIndex, count, conds);
	}

}
