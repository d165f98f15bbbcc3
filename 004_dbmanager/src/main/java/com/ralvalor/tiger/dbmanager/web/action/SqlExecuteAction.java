/*
 * Runs an SQL script posted by an administrator and streams its output to the HTTP response. The
 * injected manager executes the script and writes into a UTF-8 print stream wrapped around the
 * response body. This method then appends the success and error counts.
 */
package com.ralvalor.tiger.dbmanager.web.action;

import com.ralvalor.tiger.core.common.Operator;
import com.ralvalor.tiger.core.web.action.BaseAction;
import com.ralvalor.tiger.dbmanager.entity.SqlExcuteResult;
import com.ralvalor.tiger.dbmanager.manager.SqlExcuteManager;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 功能：执行SQL的Action
 */

public class SqlExecuteAction extends BaseAction {
    private static final long serialVersionUID = -8935277047637077271L;
    
    private SqlExcuteManager sqlExcuteManager;
    
    public void setSqlExcuteManager(SqlExcuteManager sqlExcuteManager) {
        this.sqlExcuteManager = sqlExcuteManager;
    }
    
    public void exe() throws Exception{
        OutputStream outputStream = getResponse().getOutputStream();
        // Autoflush is off, and UTF-8 applies to everything the manager and this method print.
        PrintStream printStream = new PrintStream(outputStream,false,"utf-8");
        
        Operator operator  = PlatformSecurityContext.getCurrentOperator();
            if(operator.isAdministrator()){
                String sqls = getParameter("sqlScript");
                // Boolean.valueOf yields true only for "true" in any letter case, so a missing
                // parameter means false.
                String autoCommit = getParameter("autoCommit");
                String stopOnError = getParameter("stopOnError");
                System.out.print(sqls);
                SqlExcuteResult result = sqlExcuteManager.execRunSql(sqls, printStream, Boolean.valueOf(autoCommit),Boolean.valueOf(stopOnError));
                
                printStream.println();
                printStream.print("execute finished, success:");
                printStream.print(result.getSuccessCount());
                printStream.print(" error:");
                printStream.print(result.getErrorCount());
                printStream.println(".");
            }
        
        // Printed on both paths, so a non-administrator receives only this marker.
        printStream.print("[over]");
    }

}
