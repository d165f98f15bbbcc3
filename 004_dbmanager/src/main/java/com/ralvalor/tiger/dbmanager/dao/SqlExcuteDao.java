/*
 * DAO contract for executing a multi-statement SQL text in the given commit and stop-on-error
 * modes, returning counts and a message.
 */
package com.ralvalor.tiger.dbmanager.dao;

import com.ralvalor.tiger.dbmanager.entity.SqlExcuteResult;

import java.io.PrintStream;

public interface SqlExcuteDao {

	SqlExcuteResult execRunSql(String sqls,PrintStream logPrintStream,boolean autoCommit, boolean stopOnError);

}
