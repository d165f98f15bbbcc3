/*
 * Stores the page rows and total count as given. totalCount is independent of results, for example
 * 10 rows out of 95.
 */
package com.ralvalor.tiger.extend.orm;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * 分页查询结果
 */
public class SimplePagination<T> implements Pagination<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Collection<T> results;

	private final long totalCount;

	/**
	 * Keeps the caller's collection reference, so later changes to that collection show through
	 * getResults.
	 */
	public SimplePagination(Collection<T> results, long totalCount) {
		this.results = results;
		this.totalCount = totalCount;
	}

	/**
	 * 空的分页结果
	 */
	public static <T> Pagination<T> emptySplitPageResult() {
		// Uses Collections.emptyList, which rejects modification.
		return new SimplePagination<T>(Collections.<T> emptyList(), 0);
	}

	public Collection<T> getResults() {
		return results;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
