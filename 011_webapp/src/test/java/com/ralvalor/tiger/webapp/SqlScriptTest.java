package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ralvalor.tiger.dbmanager.dao.ScriptRunner;
import com.ralvalor.tiger.plugin.preference.IPreferenceManager;
import com.ralvalor.tiger.security.manager.MenuItemManager;

/** SQL scripts (004_dbmanager): an administrator runs a script and reads its log. */
public class SqlScriptTest {

    private static WebClient admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new WebClient();
        assertTrue(admin.login("admin", "admin"));
    }

    private static void allow(String kind, boolean allowed) throws Exception {
        WebAppServer.bean("iPreferenceManager", IPreferenceManager.class)
                .updatePreference("tiger-dbmanager", "tiger.dbmanager.exesql.allow." + kind, allowed);
    }

    private static String run(WebClient client, String script, boolean autoCommit, boolean stopOnError) throws Exception {
        return client.post("/dbmanager/sqlExecute_exe.action", "sqlScript", script, "autoCommit", String.valueOf(autoCommit),
                "stopOnError", String.valueOf(stopOnError));
    }

    private static int count(String table) throws Exception {
        return new JdbcTemplate(WebAppServer.bean("dataSource", javax.sql.DataSource.class))
                .queryForObject("select count(*) from " + table, Integer.class);
    }

    @Test
    public void adminRunsAScript() throws Exception {
        assertTrue(admin.get("/dbmanager/sqlExecute.action").contains("name=\"sqlScript\""));
        allow("insert", true);
        allow("select", true);
        String log = run(admin, "create table T_FRUIT (ID int, NAME varchar(20));\ninsert into T_FRUIT values (1, 'apple');\n"
                + "insert into T_FRUIT values (2, 'pear');\nselect * from T_FRUIT order by ID;\ndelete from T_FRUIT;\n", true, false);
        assertTrue(log, log.contains("create table T_FRUIT (ID int, NAME varchar(20)) [ok]"));
        assertTrue(log.contains("ID\tNAME\t\n1\tapple\t\n2\tpear\t\n"));
        assertTrue(log.contains("delete from T_FRUIT [disallow]"));
        assertTrue(log.endsWith("execute finished, success:4 error:0.\n[over]"));

        log = run(admin, "insert into T_FRUIT values (3, 'fig');\ninsert into T_NONE values (1);\ninsert into T_FRUIT values (4, 'kiwi');\n", true, true);
        assertTrue(log, log.contains("insert into T_NONE values (1) [error]org.h2.jdbc.JdbcSQLSyntaxErrorException"));
        assertFalse("it stops at the error", log.contains("kiwi"));
        assertTrue(log.endsWith("execute finished, success:1 error:1.\n[over]"));
        assertEquals(3, count("T_FRUIT"));
        log = run(admin, "insert into T_NONE values (1);\ninsert into T_FRUIT values (5, 'plum');\n", true, false);
        assertTrue(log, log.endsWith("execute finished, success:1 error:1.\n[over]"));
        allow("insert", false);
        allow("select", false);
    }

    @Test
    public void withoutAutoCommitTheScriptCommitsOrRollsBackAsAWhole() throws Exception {
        allow("insert", true);
        run(admin, "create table T_TX (ID int primary key);\n", true, false);
        String log = run(admin, "insert into T_TX values (1);\ninsert into T_TX values (2);\n", false, true);
        assertTrue(log, log.endsWith("success:2 error:0.\n[over]"));
        assertEquals(2, count("T_TX"));
        log = run(admin, "insert into T_TX values (3);\ninsert into T_TX values (1);\n", false, true);
        assertTrue(log, log.contains("[error]"));
        assertEquals("the failure rolls the whole script back", 2, count("T_TX"));
        allow("insert", false);
    }

    @Test
    public void onlyAnAdministratorRunsScripts() throws Exception {
        WebAppServer.storeMenus(null, "dbmanager.sqlExecute");
        Map<String, String[]> grants = new HashMap<String, String[]>();
        grants.put("dbmanager.sqlExecute", new String[] {"exe"});
        WebAppServer.bean("menuItemManager", MenuItemManager.class).saveRoleMenuItem("ROLE_PUB", grants);
        assertEquals("success", admin.post("/security/user_addUser.action", "user.username", "dba", "user.name", "Dba",
                "user.password", "pw", "user.enable", "true"));
        WebClient dba = new WebClient();
        assertTrue(dba.login("dba", "pw"));
        assertEquals("[over]", run(dba, "create table T_NOPE (ID int);\n", true, false));
        assertTrue(run(admin, "create table T_YES (ID int);\n", true, false).contains("[ok]"));
    }

    @Test
    public void scriptRunnerSplitsStatementsAndAppliesTheAllowList() throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:runner", "sa", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ScriptRunner runner = new ScriptRunner(connection, true, false);
        runner.setLogPrintStream(new PrintStream(out, true, "UTF-8"));
        runner.runScript(new StringReader("-- a comment line\ncreate table T (V varchar(10)); -- trailing note\n"
                + "insert into T values ('a\\;\nb');\n// another comment\nselect*from T;\nupdate T set V = 'x';\n"
                + "commit;\nselect V\nfrom T;\ninsert into T values ('c')\\;\ndelete from T;\nselect count(*) from T"));
        String log = out.toString("UTF-8");
        assertTrue(log, log.contains("create table T (V varchar(10)) [ok]"));
        assertTrue("an escaped semicolon is kept", log.contains("insert into T values ('a; b') [ok]"));
        assertTrue("the kind is the text up to the first space", log.contains("select*from T [disallow]"));
        assertTrue("update is not allowed by default", log.contains("update T set V = 'x' [disallow]"));
        assertTrue(log.contains("commit [disallow]"));
        assertTrue("a statement spans lines", log.contains("select V from T [ok]") && log.contains("a; b\t"));
        assertTrue("a chained statement of a kind not allowed", log.contains("insert into T values ('c'); delete from T [disallow]"));
        assertTrue("a last statement without its semicolon runs", log.contains("select count(*) from T [ok]"));
        assertEquals(4, runner.getSuccessCount());
        assertEquals(0, runner.getErrorCount());
        connection.close();
    }
}
