/*
 * Records menu click counts per user and menu by updating first and inserting only if needed. Each
 * hit's count is added to a matching SEC_MENU_HITS row through plain JDBC. The entity is saved
 * through Hibernate only when no row matched. The single-item method wraps its argument into a
 * one-element list.
 */
package com.ralvalor.tiger.security.dao.impl;

import com.ralvalor.tiger.extend.orm.hibernate.HibernateSequenceBaseDaoImpl;
import com.ralvalor.tiger.security.dao.MenuHitsDao;
import com.ralvalor.tiger.security.entity.MenuHits;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 菜单热点点击对象
 * 
 */
public class MenuHitsDaoImpl extends HibernateSequenceBaseDaoImpl<MenuHits> implements MenuHitsDao {

	/* (non-Javadoc)
	 * @see com.ralvalor.tiger.security.dao.MenuHitsDao#addMenuHits(java.util.Collection)
	 */
	@Override
	public int addMenuHits(Collection<MenuHits> menuHitsList) {
		//先直接累加已有记录的点击数，没有更新到记录时再新增
		String updateSQL="update SEC_MENU_HITS set HITS_ = HITS_ + ? where userid_ = ? and menuid_ = ?";
		for (MenuHits menuHits : menuHitsList) {
			int  result=this.getJdbcTemplate().update(updateSQL, new Object[]{menuHits.getHits(),menuHits.getUserID(),menuHits.getMenuID()});
			if(result==0){
				this.save(menuHits);
			}
		}
		// Returns the number of hits passed in, not the number of rows updated or inserted.
		return menuHitsList.size();
	}

	@Override
	public int addMenuHits(MenuHits menuHits) {
		if(menuHits==null) return 0;
		ArrayList<MenuHits> list = new ArrayList<MenuHits>();
		list.add(menuHits);
		return this.addMenuHits(list);
	}
}
