package com.ralvalor.tiger.dbmanager.dao;

import com.ralvalor.tiger.dbmanager.entity.SqlExcuteResult;
import com.ralvalor.tiger.dbmanager.manager.DbManagerPreferenceUtils;

import java.io.PrintStream;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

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

        ScriptRunner runner = new ScriptRunner(getConnection(), autoCommit, stopOnError);
        runner.setLogPrintStream(logPrintStream);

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
		}
        
        int errorCount = runner.getErrorCount();
        int successCount = runner.getSuccessCount();
        
        result.setErrorCount(errorCount);
        result.setSuccessCount(successCount);
        
        return result;
    }
}
