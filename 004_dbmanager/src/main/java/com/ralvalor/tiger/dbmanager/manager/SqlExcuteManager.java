/*
 * Service contract for running a SQL script text, echoing to an optional stream and returning the
 * outcome.
 */
package com.ralvalor.tiger.dbmanager.manager;

import com.ralvalor.tiger.dbmanager.entity.SqlExcuteResult;

import java.io.PrintStream;

public interface SqlExcuteManager {

	SqlExcuteResult execRunSql(String sqls, PrintStream logPrintStream,boolean autoCommit, boolean stopOnError);

}
