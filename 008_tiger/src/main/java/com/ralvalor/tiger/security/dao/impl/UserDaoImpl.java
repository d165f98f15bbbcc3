/*
 * Looks up users and their roles through Hibernate, and issues and redeems per-user credits.
 * Redeeming a credit loads it, rejects it when it is missing or invalid, decrements its count and
 * returns the owning user; execBindOperatorCreditId creates credits with defaults that redemption
 * then consumes. Role lookups use HQL over the user's direct roles and, in two steps, over roles
 * reached through the user's groups or grant groups.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.alibaba.fastjson.JSONArray;
import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.UserNotFoundException;
import com.ralvalor.tiger.security.dao.UserDao;
import com.ralvalor.tiger.security.entity.Credit;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import org.springframework.security.authentication.BadCredentialsException;

/**
 * <p>Title: 用户操作</p>
 */
public class UserDaoImpl extends HibernateSequenceBaseDaoImpl<User> implements UserDao {

	/**
	 * 该用户是否是管理员级别用户
	 */
	public boolean isAdministrator(User user) {
		// Returns false for any user; isManager and isSystemManager below do the same.
		return false;
	}

	public boolean isManager(User user) {
		return false;
	}

	public boolean isSystemManager(User user) {
		return false;
	}

	/**
	 * 根据登录用户名查找用户
	 */
	public User searchByUserName(String userName) {
		return findUniqueByProperty("username", userName);
	}

	/**
	 * 根据授权凭据查找用户
	 */
	public User getOperatorByCredentials(String credentials) {
		return findUniqueByProperty("credentials", credentials);
	}

	/**
	 * 根据凭据id获取用户对象
	 */
	public User getOperatorByCreditId(String creditId) {
		Credit credit = getHibernateTemplate().get(Credit.class, creditId);
		// A missing credit and an invalid one both end in BadCredentialsException, each with its
		// own message.
		if (credit == null)
			throw new BadCredentialsException("\u6388\u6743\u51ed\u636e\u4e0d\u5b58\u5728\u3002");
		if (credit.isInvalid())
			throw new BadCredentialsException("\u6388\u6743\u51ed\u636e\u5df2\u7ecf\u5931\u6548\u3002");
		// Each successful redemption uses up one count and saves it before the user is loaded, so
		// a count of 1 becomes 0.
		credit.setCount(credit.getCount() - 1);
		getHibernateTemplate().update(credit);
		return get(credit.getUserId());
	}

	/**
	 * 绑定用户授权凭据信息
	 */
	public void execBindOperatorCredentials(Long userId, String credentials) {
		User user = get(userId);
		// Unlike the credit path, an unknown user id raises UserNotFoundException instead of
		// returning null.
		if (user == null)
			throw new UserNotFoundException("user id '" + userId + "' not found.");
		user.setCredentials(credentials);
		update(user);
	}

	/**
	 * 绑定用户授权凭据id
	 */
	public String execBindOperatorCreditId(Long userId, Credit credit) {
		credit.setUserId(userId);
		// The random UUID string becomes the credit's key and is returned so the caller can pass
		// it to getOperatorByCreditId later.
		String creditId = UUID.randomUUID().toString();
		credit.setId(creditId);
		// The default validity ends 7*24*60*60*1000 = 604,800,000 ms (seven days) after now; the
		// long factor keeps the product in long arithmetic.
		if (credit.getIndate() == null)
			credit.setIndate(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L);
		// A zero count is raised to 1, so the new credit allows at least one decrement in
		// getOperatorByCreditId.
		if (credit.getCount() == 0)
			credit.setCount(1);
		credit.setCreateDate(System.currentTimeMillis());
		getHibernateTemplate().save(credit);
		return creditId;
	}

	/**
	 * 获取用户所有的角色
	 */
	public Collection<String> searchAllUserRoles(Serializable userId) {
		// The group query returns a fresh HashSet, so adding the direct roles into it drops any
		// role name reached both ways.
		Collection<String> resultRoles = searchUserRoleByGroups(userId);
		Collection<String> userRoles = searchUserRoles(userId);
		resultRoles.addAll(userRoles);
		return resultRoles;
	}

	/**
	 * 获取用户直接拥有的角色
	 */
	public Collection<String> searchUserRoles(Serializable userId) {
		// Matches roles held in the user's roles collection; an unknown id gives an empty list.
		Collection<String> userRoles = createQuery("select role.name from User user, Role role "
				+ "where user.id=:id and role in elements(user.roles)").setParameter("id", userId).list();
		if (logger.isDebugEnabled()) {
			logger.debug("\u7528\u6237\u89d2\u8272\uff1a" + JSONArray.toJSON(userRoles));
		}
		return userRoles;
	}

	/**
	 * 获取用户所属组的所有角色
	 */
	public Collection<String> searchUserRoleByGroups(Serializable userId) {
		Collection<Long> groups = createQuery(
				"select group.id from User user, Group group " + "where user.id=:id and group in elements(user.groups)")
						.setParameter("id", userId).list();
		if (logger.isDebugEnabled()) {
			logger.debug("\u7528\u6237\u7ec4\uff1a" + JSONArray.toJSON(groups));
		}
		Collection<String> resultRoles = new HashSet<String>();
		// The role query runs only when the user has at least one group, so the IN list is never
		// empty; otherwise an empty set is returned.
		if (!groups.isEmpty()) {
			Collection<String> groupRoles = createQuery(
					"select distinct role.name from Group group, Role role "
							+ "where group.id in(:groupids) and group in elements(role.groups)")
									.setParameterList("groupids", groups).list();
			if (logger.isDebugEnabled()) {
				logger.debug("\u7528\u6237\u7ec4\u89d2\u8272\uff1a" + JSONArray.toJSON(groupRoles));
			}
			resultRoles.addAll(groupRoles);
		}
		return resultRoles;
	}

	/**
	 * 获取用户用户所属组的所有授权角色
	 */
	public Collection<Long> searchGrantUserRoleByGroups(Serializable userId) {
		// Same two-step lookup as searchUserRoleByGroups, but through grantGroups on both sides,
		// and it returns role ids.
		Collection<Long> groups = createQuery(
				"select group.id from User user, Group group where "
						+ "user.id=:id and group in elements(user.grantGroups)").setParameter("id", userId).list();
		if (logger.isDebugEnabled()) {
			logger.debug("\u7528\u6237\u7ec4\uff1a" + JSONArray.toJSON(groups));
		}
		Collection<Long> resultRoles = new HashSet<Long>();
		if (!groups.isEmpty()) {
			Collection<Long> groupRoles = createQuery(
					"select distinct role.id from Group group, Role role where group.id in(:groupids) "
							+ "and group in elements(role.grantGroups)").setParameterList("groupids", groups).list();
			if (logger.isDebugEnabled()) {
				logger.debug("\u7528\u6237\u7ec4\u89d2\u8272\uff1a" + JSONArray.toJSON(groupRoles));
			}
			resultRoles.addAll(groupRoles);
		}
		return resultRoles;
	}

	/**
	 * 获取用户授权角色通过其所属的授权群组
	 */
	public Collection<Role> getGrantUserRoleByGroups(Serializable userId) {
		Collection<Long> groups = createQuery(
				"select group.id from User user, Group group where "
						+ "user.id=:id and group in elements(user.grantGroups)").setParameter("id", userId).list();

		Collection<Role> resultRoles = new HashSet<Role>();
		if (!groups.isEmpty()) {
			// When groups exist, the query's own result replaces the HashSet, so duplicates are
			// removed by distinct and not by the set.
			resultRoles = createQuery(
					"select distinct role from Group group, Role role where group.id in (:groupids) and group in elements(role.grantGroups)")
							.setParameterList("groupids", groups).list();
			if (logger.isDebugEnabled()) {

			}
		}
		return resultRoles;
	}

}
