package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.ShortcutMenuDao;
import com.ralvalor.tiger.security.entity.ShortcutMenu;

/**
 * 快捷方式接口支持
 */
public class ShortcutMenuDaoImpl extends HibernateSequenceBaseDaoImpl<ShortcutMenu> implements ShortcutMenuDao {

}
