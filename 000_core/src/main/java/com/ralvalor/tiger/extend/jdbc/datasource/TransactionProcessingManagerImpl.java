/*
 * Runs a handler inside a Spring TransactionTemplate built from the injected transaction manager,
 * and returns the handler's result.
 */
package com.ralvalor.tiger.extend.jdbc.datasource;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 由Spring事务管理器执行的事务处理
 */
public class TransactionProcessingManagerImpl implements TransactionProcessingManager {

	private TransactionTemplate transactionTemplate;

	/**
	 * Must be called before executeTransaction, because the template stays null until then.
	 */
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionTemplate = new TransactionTemplate(transactionManager);
	}

	public <T> T executeTransaction(final TransactionProcessingHandler<T> handler) {
		// The template commits when the handler returns, and rolls back and rethrows on a
		// RuntimeException or Error. With default settings it joins a transaction that is already
		// running.
		return transactionTemplate.execute(new TransactionCallback<T>() {
			public T doInTransaction(TransactionStatus status) {
				return handler.executeHandler();
			}
		});
	}
}
