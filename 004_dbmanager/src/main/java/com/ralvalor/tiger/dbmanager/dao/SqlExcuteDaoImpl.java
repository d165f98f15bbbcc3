/*
 * Runs a SQL script through ScriptRunner on a fresh connection taken from the DAO's data source.
 * The runner's allow flags come from DbManagerPreferenceUtils, and the returned result carries an
 * outcome message plus the runner's success and error counts. Script failures become a "failed:"
 * message instead of being thrown; only a failure to obtain the connection escapes, as
 * CannotGetJdbcConnectionException.
 */
package com.ralvalor.tiger.dbmanager.dao;

import com.ralvalor.tiger.dbmanager.entity.SqlExcuteResult;
import com.ralvalor.tiger.dbmanager.manager.DbManagerPreferenceUtils;

import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.JdbcUtils;

public class SqlExcuteDaoImpl extends JdbcDaoSupport implements SqlExcuteDao {

    protected final transient Logger logger = LoggerFactory.getLogger(this
            .getClass());

    private DbManagerPreferenceUtils preferenceUtils;

    public void setPreferenceUtils(DbManagerPreferenceUtils preferenceUtils) {
        this.preferenceUtils = preferenceUtils;
    }

    @Override
    public SqlExcuteResult execRunSql(final String sqls, PrintStream logPrintStream, final boolean autoCommit,
            final boolean stopOnError) {

        // The runner sets auto-commit, commits and rolls back on its connection, so it gets one of its own
        // rather than the one the transaction manager holds, and the connection is closed at the end.
        Connection connection;
        try {
            connection = getDataSource().getConnection();
        } catch (SQLException e) {
            throw new CannotGetJdbcConnectionException("cannot open a connection for the script", e);
        }
        ScriptRunner runner = new ScriptRunner(connection, autoCommit, stopOnError);
        runner.setLogPrintStream(logPrintStream);

        // All seven flags are overwritten, so the preference defaults replace the runner's own;
        // preferenceUtils must be injected before this method is called.
        runner.setAllowAlter(preferenceUtils.isAllowAlter());
        runner.setAllowCreate(preferenceUtils.isAllowCreate());
        runner.setAllowDelete(preferenceUtils.isAllowDelete());
        runner.setAllowDrop(preferenceUtils.isAllowDrop());
        runner.setAllowInsert(preferenceUtils.isAllowInsert());
        runner.setAllowSelect(preferenceUtils.isAllowSelect());
        runner.setAllowUpdate(preferenceUtils.isAllowUpdate());

        SqlExcuteResult result = new SqlExcuteResult();

        try {
        	runner.runScript(new StringReader(sqls));
        	result.setMessage("success");
		} catch (Exception e) {
			logger.warn(null, e);
			result.setMessage("failed:"+e.toString());
		} finally {
			// This is the only place the connection is closed, since ScriptRunner never closes it;
			// by now the runner has already restored its auto-commit mode.
			JdbcUtils.closeConnection(connection);
		}
        
        result.setErrorCount(runner.getErrorCount());
        result.setSuccessCount(runner.getSuccessCount());
        
        return result;
    }
}
