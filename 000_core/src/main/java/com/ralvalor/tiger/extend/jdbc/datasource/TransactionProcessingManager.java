package com.ralvalor.tiger.extend.jdbc.datasource;

/**
 * 在一个事务中执行处理，处理抛出异常时回滚
 */
public interface TransactionProcessingManager {

	<T> T executeTransaction(TransactionProcessingHandler<T> handler);
}
