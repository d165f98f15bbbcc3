package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.MenuHits;

import java.io.Serializable;

/**
 * <p>Title: 菜单项点击服务</p>
 */
public interface MenuHitsManager extends BaseManager<MenuHits> {
	
	/**
	 * 更新缓存数据至菜单命中数据库表。
	 */
	int addBatchUpdateMenuHits();
	
	/**
	 * 将点击命中记录加入缓存，等待批量更新
	 * @param menu
	 */
	void addMenuHits(MenuHits menu);
	
	/**
	 * 删除用户的点击记录，当用户被删除的时候。
	 * @param userId
	 * @return 
	 */
	int removeMenuHitsByUserId(Serializable userId);
	
}
