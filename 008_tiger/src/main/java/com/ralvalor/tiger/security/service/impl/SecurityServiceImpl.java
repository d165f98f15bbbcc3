/*
 * Answers role and user queries for a security UI. It decides which roles a user may grant or
 * operate: admins get every role from RoleManager, while other users get roles resolved through
 * UserManager. Each id-returning method calls its role-returning counterpart and maps the results
 * to ids in the same order. The remaining methods pass straight through to the two injected
 * managers, which must be set before use.
 */
package com.ralvalor.tiger.security.service.impl;

import com.ralvalor.tiger.core.common.TitleObject;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.security.entity.Role;
import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.RoleManager;
import com.ralvalor.tiger.security.manager.UserManager;
import com.ralvalor.tiger.security.service.SecurityService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class SecurityServiceImpl implements SecurityService {

    private UserManager userManager;
    private RoleManager roleManager;


    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    @Override
    public Collection<TitleObject> getCanGrantRoles(Serializable userId, boolean isAdmin) {
        Collection<Role> roles = Collections.emptyList();
        Collection<TitleObject> results = Collections.emptyList();
        // Admins may grant any role. For everyone else, the grantable roles are looked up by user
        // id.
        if (isAdmin) {
            roles = roleManager.findAll();
        } else {
            roles = userManager.searchAllGrantUserRoles(userId);
        }
        // The roles are copied into a new LinkedList, so the caller gets a mutable list typed as
        // TitleObject rather than the manager's collection.
        results = new LinkedList<TitleObject>();
        results.addAll(roles);
        return results;
    }

    @Override
    public Collection<Serializable> getCanGrantRoleIds(Serializable userId, boolean isAdmin) {
        Collection<TitleObject> roles = getCanGrantRoles(userId, isAdmin);
        // The array is sized from the collection, and Arrays.asList returns a fixed-size list over
        // it. Callers cannot add to or remove from it.
        Serializable[] roleIds = new Serializable[roles.size()];
        int i = 0;
        for (TitleObject role : roles) {
            roleIds[i++] = role.getId();
        }
        return Arrays.asList(roleIds);
    }

    @Override
    public Collection<TitleObject> getCanOperatorRoles(String[] roleNames, boolean isAdmin) {
        Collection<Role> roles = Collections.emptyList();
        Collection<TitleObject> results = Collections.emptyList();
        if (isAdmin) {
            roles = roleManager.findAll();
        } else {
            // For non-admins, a null or empty name array returns an empty list right away. The
            // query is never built with an empty IN clause.
            if (roleNames == null || roleNames.length == 0) {
                return Collections.emptyList();
            }
            // Selects roles whose name field matches any of the given names. Example: {"A","B"}
            // returns the roles named A or B.
            roles = roleManager.findByCondition(Conditions.in("name", roleNames));
        }
        results = new LinkedList<TitleObject>();
        results.addAll(roles);
        return results;
    }

    @Override
    public Collection<Serializable> getCanOperatorRoleIds(String[] roleNames, boolean isAdmin) {
        Collection<TitleObject> roles = getCanOperatorRoles(roleNames, isAdmin);
        Serializable[] roleIds = new Serializable[roles.size()];
        int i = 0;
        for (TitleObject role : roles) {
            roleIds[i++] = role.getId();
        }
        return Arrays.asList(roleIds);
    }

    @Override
    public Collection<Serializable> getCanOperatorRoleIds(Serializable userId, boolean isAdmin) {
        Collection<TitleObject> roles = getCanOperatorRoles(userId, isAdmin);
        Serializable[] roleIds = new Serializable[roles.size()];
        int i = 0;
        for (TitleObject role : roles) {
            roleIds[i++] = role.getId();
        }
        return Arrays.asList(roleIds);
    }

    @Override
    public Collection<TitleObject> getCanOperatorRoles(Serializable userId, boolean isAdmin) {
        Collection<TitleObject> results = Collections.emptyList();
        if (isAdmin) {//admin获取所有角色
            // Admins skip the user lookup entirely. Passing null names is fine, because the admin
            // branch ignores them.
            return getCanOperatorRoles(null, true);
        }
        Collection<String> roleNameList = userManager.searchAllUserRoles(userId);
        // A user with no roles gets the immutable empty list, not a new LinkedList.
        if (roleNameList == null || roleNameList.isEmpty()) {
            return results;
        }
        // The user's role names are then resolved to Role objects with the non-admin name query
        // above.
        String roleNames[] = roleNameList.toArray(new String[0]);
        return getCanOperatorRoles(roleNames, false);
    }

    @Override
    public Collection<Role> getRoleByIds(Serializable... roleIds) {
        return roleManager.findById(roleIds);
    }

    @Override
    public Collection<User> findUserByConditions(Condition... conds) {
        return userManager.findByCondition(conds);
    }

    @Override
    public User findUserById(Serializable userId) {
        return userManager.findById(userId);
    }

    @Override
    public int findUserCountByConditions(Condition... conds) {
        return userManager.countByCondition(conds);
    }
}
