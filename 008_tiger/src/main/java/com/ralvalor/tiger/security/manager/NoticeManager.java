package com.ralvalor.tiger.security.manager;

import com.ralvalor.tiger.extend.manager.BaseManager;
import com.ralvalor.tiger.security.entity.SysNotice;

/**
 * <p>Title: 公告管理</p>
 */
public interface NoticeManager extends BaseManager<SysNotice> {

	/**
	 * Charset name for the String source passed to save and updateNotice.
	 */
	static final String CHARSETNAME = "UTF-8";

	/**
	 * 更新公告
	 * 
	 * @param notice
	 * @param source
	 */
	void updateNotice(SysNotice notice, String source);
	
	/**
	 * 保存公告
	 * 
	 * @param notice
	 * @param source
	 */
	public SysNotice save(SysNotice notice, String source);
}
