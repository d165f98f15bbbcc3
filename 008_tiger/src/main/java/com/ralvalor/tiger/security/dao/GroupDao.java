package com.ralvalor.tiger.security.dao;

import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.Pagination;
import com.ralvalor.tiger.extend.orm.dao.BaseDao;
import com.ralvalor.tiger.security.entity.Group;

import java.io.Serializable;

/**
 * 组的基础dao操作定义
 *
 */
public interface GroupDao extends BaseDao<Group> {
	/**
	 * 查询用户被授予的所有组
	 * @param userId 用户ID
	 * @param beginIndex 查询开始的索引
	 * @param count 查询结果数量的最大值 
	 * @param conditions 查询条件
	 * @return 返回授予组分页结果
	 */
	@SuppressWarnings("rawtypes")
	Pagination<Group> searchGrantGroups(Serializable userId,int beginIndex,int count,Condition...conditions);
}
