/*
 * Finds a role by name, finds the users who hold a role through their groups, and pages through
 * the roles granted to a user directly or through granted groups. The group-based methods collect
 * ids with one HQL query and pass them as a parameter list to the next. The paging method turns
 * the final id list into an id-in condition added after the caller's conditions.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.alibaba.fastjson.JSONArray;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.SimplePagination;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.RoleDao;
import com.ralvalor.tiger.security.entity.Role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * 角色基础模块接口定义
 * 
 */
public class RoleDaoImpl extends HibernateSequenceBaseDaoImpl<Role> implements RoleDao {
	@Override
	public Role getRolesByRoleName(String roleName){
		return (Role) this.findUniqueByProperty("name", roleName);
	}

	/**
	 * 用户角色由组获取，根据角色ID查询所有关联能够获取依该角色的用户ID集合
	 * @param roleId 角色ID
	 * @return 处于角色对应权限的用户列表
	 */
	@Override
	public Collection<Serializable> searchRoleUserIdByGroups(Serializable roleId){
		// The first query collects the groups linked to the role through role.groups. The second
		// collects the distinct ids of users whose groups include any of them. The HashSet result
		// is empty, not null, when the role has no groups.
		Collection<Long> groups=this.createQuery("select group.id from Role role, Group group where role.id=:id and group in elements(role.groups)").setParameter("id", roleId).list();
		Collection<Serializable> resultUserids=new HashSet<Serializable>();
		// The second query runs only when there are group ids, so the parameter list it binds is
		// never empty.
		if(!groups.isEmpty()){
			Collection<Serializable> groupUsers = this.createQuery("select distinct user.id from Group group, User user where group.id in(:groupids) and group in elements(user.groups)").setParameterList("groupids", groups).list();
			if(logger.isDebugEnabled())
				logger.debug("具有角色【"+roleId+"】的用户组："+JSONArray.toJSON(groupUsers));
			resultUserids.addAll(groupUsers);
		}	
		return resultUserids;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Pagination<Role> searchGrantRoles(Serializable userId,int beginIndex,int count,Condition... conditions) {
		Collection<Long> roles=this.createQuery("select role.id from User user, Role role where user.id=:id and role in elements(user.grantRoles)").setParameter("id", userId).list();
		Collection<Long> groups=this.createQuery("select group.id from User user, Group group where user.id=:id and group in elements(user.grantGroups)").setParameter("id", userId).list();
		// Group-granted role ids are read through role.grantGroups, a different collection from
		// the role.groups used by searchRoleUserIdByGroups.
		Collection<Long> groupRoles=Collections.emptyList();
		if(groups!=null && groups.size()>0){
			groupRoles=this.createQuery("select role.id from Group group, Role role where group.id in (:groupids) and group in elements(role.grantGroups)").setParameterList("groupids", groups).list();
		}
		// Direct and group-granted ids are joined into the first query's list, so a role granted
		// both ways appears twice in it.
		roles.addAll(groupRoles);
		if(roles.isEmpty()) return SimplePagination.emptySplitPageResult();
		ArrayList<Condition> condlist= new ArrayList<Condition>();
		if(conditions!=null){
			for(Condition c:conditions){
				condlist.add(c);
			}
		}
		Condition incond=Conditions.in("id", roles);
		condlist.add(incond);
		Condition[] conds=condlist.toArray(new Condition[condlist.size()]);
		int totalCount=this.countByCondition(conds);
		// A zero count returns the empty page without running the paged find.
		if(totalCount<1) return SimplePagination.emptySplitPageResult();
		return this.findAll(beginIndex, count, conds);
	}
}
