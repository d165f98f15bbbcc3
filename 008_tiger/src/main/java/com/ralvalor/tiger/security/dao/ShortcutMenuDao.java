package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.ShortcutMenu;

/**
 * 快捷菜单
 * 
 */
public interface ShortcutMenuDao extends BaseDao<ShortcutMenu> {

}
