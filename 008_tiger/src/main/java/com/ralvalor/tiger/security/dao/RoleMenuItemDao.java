package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.RoleMenuItem;

import java.util.Map;

/**
 * 角色和菜单、功能关联对象
 * 
 */
public interface RoleMenuItemDao extends BaseDao<RoleMenuItem> {
    /**
     * 返回指定角色已经拥有的菜单功能
     * @param roleName
     * @return
     */
    Map<String,String[]> getRoleMenuItem(String roleName);
    /**
     * 根据角色数据，返回角色菜单功能的集合，并自动去重复的功能
     * @param roles
     * @return
     */
    Map<String,String[]> getRoleMenuItem(String...roles);
}
