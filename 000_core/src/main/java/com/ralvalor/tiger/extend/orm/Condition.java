package com.ralvalor.tiger.extend.orm;

import org.hibernate.Criteria;

/**
 * 查询条件：一个限制条件或一个排序
 */
public interface Condition {

	/**
	 * 将条件加入查询
	 * 
	 * @param criteria 查询
	 * @param withOrder 是否加入排序（计数查询不需要排序）
	 */
	void appendTo(Criteria criteria, boolean withOrder);
}
