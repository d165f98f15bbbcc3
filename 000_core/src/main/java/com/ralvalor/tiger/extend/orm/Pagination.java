/*
 * Result of one paged query: the rows of one page plus the total count of matching rows.
 */
package com.ralvalor.tiger.extend.orm;

import java.util.Collection;

/**
 * 分页查询结果：当前页数据及总记录数
 */
public interface Pagination<T> {

	Collection<T> getResults();

	long getTotalCount();
}
