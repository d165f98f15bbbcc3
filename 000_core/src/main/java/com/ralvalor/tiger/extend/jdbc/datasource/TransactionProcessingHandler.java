/*
 * Callback for work that runs inside a transaction; the caller gets back its result.
 */
package com.ralvalor.tiger.extend.jdbc.datasource;

/**
 * 在事务中执行的处理
 */
public interface TransactionProcessingHandler<T> {

	T executeHandler();
}
