/*
 * Forwards a script run to the DAO from inside a handler passed to
 * transactionProcessingManager.executeTransaction, and returns whatever that call yields.
 */
package com.ralvalor.tiger.dbmanager.manager;

import com.ralvalor.tiger.dbmanager.dao.SqlExcuteDao;
import com.ralvalor.tiger.dbmanager.entity.SqlExcuteResult;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingHandler;
import com.ralvalor.tiger.extend.jdbc.datasource.TransactionProcessingManager;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlExcuteManagerImpl implements SqlExcuteManager {

	protected final transient Logger logger = LoggerFactory.getLogger(getClass());

	protected TransactionProcessingManager transactionProcessingManager;

	private SqlExcuteDao sqlExcuteDao;

	public void setSqlExcuteDao(SqlExcuteDao sqlExcuteDao) {
		this.sqlExcuteDao = sqlExcuteDao;
	}

	public void setTransactionProcessingManager(
			TransactionProcessingManager transactionProcessingManager) {
		this.transactionProcessingManager = transactionProcessingManager;
	}

	@Override
	public SqlExcuteResult execRunSql(final String sqls, final PrintStream logPrintStream,final boolean autoCommit, final boolean stopOnError) {
		// The parameters are final so the anonymous handler can capture them; both the DAO and the
		// transaction manager must be set before the first call.
		return transactionProcessingManager.executeTransaction(new TransactionProcessingHandler<SqlExcuteResult>() {
			@Override
			public SqlExcuteResult executeHandler() {
				return sqlExcuteDao.execRunSql(sqls, logPrintStream,autoCommit,stopOnError);
			}
		});
	}

}
