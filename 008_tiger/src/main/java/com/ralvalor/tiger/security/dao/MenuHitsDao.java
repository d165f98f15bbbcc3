package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.MenuHits;

import java.util.Collection;

/**
 * 菜单点击热点对象
 * 
 */
public interface MenuHitsDao extends BaseDao<MenuHits> {
	/**
	 * 批量添加用户热点点击
	 * 热点点击使用手动批量更新
	 * @param menuHitsList
	 * @return
	 */
	public int addMenuHits(Collection<MenuHits> menuHitsList);
	
	/**
	 * 增加单个热点点击
	 * @param menuHits
	 * @return
	 */
	public int addMenuHits(MenuHits menuHits);
}
