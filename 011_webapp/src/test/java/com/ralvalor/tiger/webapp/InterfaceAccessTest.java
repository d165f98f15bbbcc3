/*
 * Exercises the program's interfaceService with four kinds of definition: JDBC, WEBPOST,
 * WEBSERVICE and MEMORY. It also checks lookup by id, alias and conditions; update, batch update,
 * rename and delete; and the parameter rules of IfaceParamentsUtils. Class setup starts
 * IamStubServers for the echo and WSDL endpoints and opens an H2 in-memory database holding a
 * four-row PERSON table, and teardown stops both. Definitions are text saved through store() and
 * invoked with maps built by args(). Values are bound in paraOradering order: locked names keep
 * their defined value, and names that are not given fall back to the defaults.
 */
package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.extend.orm.Condition;
import com.ralvalor.tiger.extend.orm.condition.Conditions;
import com.ralvalor.tiger.iam.IfaceType;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.entity.DefineBean;
import com.ralvalor.tiger.iam.entity.IfaceDefine;
import com.ralvalor.tiger.iam.manager.InterfaceDefineManager;
import com.ralvalor.tiger.iam.service.DefaultIfaceParameterContext;
import com.ralvalor.tiger.iam.service.IfaceDefineErrorException;
import com.ralvalor.tiger.iam.service.InterfaceService;
import com.ralvalor.tiger.iam.utils.IfaceParamentsUtils;
import com.ralvalor.tiger.iam.utils.jdbc.Jdbc;
import com.ralvalor.tiger.iam.utils.memory.DynamicBean;
import com.ralvalor.tiger.iam.utils.webpost.Webpost;
import com.ralvalor.tiger.stubs.IamStubServers;

/** Interface access (006_iam) through the program's interfaceService, against local stand-in services. */
public class InterfaceAccessTest {

    /** A program bean that MEMORY interfaces call (module tiger-test, bean calculator). */
    public static class Calculator implements DynamicBean {
        /**
         * Reached as bean tiger-test.calculator by the "add(int,int)" definition; given "2" and 3,
         * it returns 5, so the service converts a String argument to int.
         */
        public int add(int a, int b) {
            return a + b;
        }
    }

    /** A class that MEMORY interfaces create by name. */
    public static class Greeter {
        /**
         * Appends "hi <name>;" times times, so "Ann" and 2 give "hi Ann;hi Ann;"; the test passes
         * times as the String "2".
         */
        public String greet(String name, Integer times) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < times; i++) {
                text.append("hi ").append(name).append(';');
            }
            return text.toString();
        }
    }

    private static IamStubServers stubs;

    /**
     * Holds the in-memory database open; DB_CLOSE_DELAY=-1 keeps it for the life of the JVM, so
     * the JDBC definitions opening the same URL see the table.
     */
    private static Connection data;

    @BeforeClass
    public static void services() throws Exception {
        stubs = new IamStubServers().start(0, 0);
        data = DriverManager.getConnection("jdbc:h2:mem:iamdata;DB_CLOSE_DELAY=-1", "sa", "");
        Statement statement = data.createStatement();
        statement.execute("create table PERSON (ID int, NAME varchar(20), AGE int, CITY varchar(10))");
        // Ages 30, 40, 50, 10 and cities BJ, BJ, SH, BJ are the numbers the JDBC assertions trace.
        statement.execute("insert into PERSON values (1, 'Ann', 30, 'BJ'), (2, 'Bob', 40, 'BJ'), (3, 'Cid', 50, 'SH'), (4, 'Dan', 10, 'BJ')");
    }

    @AfterClass
    public static void stop() throws Exception {
        stubs.stop();
        data.close();
    }

    private static InterfaceService service() throws Exception {
        return WebAppServer.bean("interfaceService", InterfaceService.class);
    }

    /**
     * Saves the type's name as type and "supplier-" plus that name as ifaceType, which
     * getSupplierInterfaceDefines("supplier-SOCKET") later matches; the returned definition
     * carries the id used for invocation.
     */
    private static IfaceDefine store(String alias, IfaceType type, String define) throws Exception {
        IfaceDefine iface = new IfaceDefine();
        iface.setAlias(alias);
        iface.setTitle(alias);
        iface.setType(type.name());
        iface.setIfaceType("supplier-" + type.name());
        iface.setDefine(define);
        return WebAppServer.bean("interfaceDefineManager", InterfaceDefineManager.class).save(iface);
    }

    /**
     * Reads the arguments as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> args = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            args.put((String) pairs[i], pairs[i + 1]);
        }
        return args;
    }

    /**
     * The SQL is wrapped in double quotes inside the text, so it must not contain any. minAge and
     * city bind to the first and second "?" in that order; city is locked to 'BJ', and minAge
     * defaults to '0'.
     */
    private static String jdbcDefine(String sql, boolean single) {
        return "{driverclass:'org.h2.Driver',jdbcUrl:'jdbc:h2:mem:iamdata;DB_CLOSE_DELAY=-1',username:'sa',password:'',"
                + "selectSql:\"" + sql + "\",single:" + single + ",paraOradering:['minAge','city'],locks:['city'],"
                + "parameters:{minAge:'0',city:'BJ'}}";
    }

    @Test
    public void jdbcSelectWithOrderedLockedAndDefaultParameters() throws Exception {
        IfaceDefine people = store("people", IfaceType.JDBC,
                jdbcDefine("select NAME from PERSON where AGE > ? and CITY = ? order by ID", false));
        @SuppressWarnings("unchecked")
        List<JSONObject> rows = (List<JSONObject>) service().invokeInterface(people.getId(), args("minAge", 20, "city", "SH"));
        assertEquals("the locked city keeps its defined value", 2, rows.size());
        assertEquals("Ann", rows.get(0).getString("NAME"));
        @SuppressWarnings("unchecked")
        List<JSONObject> all = (List<JSONObject>) service().invokeInterface(people.getId(), args());
        assertEquals("the default minimum age applies", 3, all.size());
        IfaceDefine first = store("firstPerson", IfaceType.JDBC,
                jdbcDefine("select NAME from PERSON where AGE > ? and CITY = ? order by ID", true));
        // single:true returns one JSONObject; minAge 35 in BJ matches only Bob(40).
        assertEquals("Bob", ((JSONObject) service().invokeInterfaceAlias("firstPerson", args("minAge", 35))).getString("NAME"));
        // A single query with no matching row yields an empty JSONObject rather than null.
        assertEquals(0, ((JSONObject) service().invokeInterface(first.getId(), args("minAge", 99))).size());
        // Invalid SQL surfaces as InterfaceInvokeException.
        IfaceDefine broken = store("broken", IfaceType.JDBC, jdbcDefine("select NOPE from PERSON where ? and ?", false));
        try {
            service().invokeInterface(broken.getId(), args());
            fail();
        } catch (InterfaceInvokeException expected) {
        }
    }

    @Test
    public void webpostKeyValueAndJsonBodies() throws Exception {
        // keyValueType:true sends a form body: a comes from its default '1', and b's "x y" arrives
        // encoded as x+y.
        IfaceDefine form = store("postForm", IfaceType.WEBPOST, "{url:'" + stubs.echoUrl() + "',keyValueType:true,"
                + "paraOradering:['a','b'],parameters:{a:'1'}}");
        String reply = (String) service().invokeInterface(form.getId(), args("b", "x y"));
        assertTrue(reply, reply.startsWith("received[application/x-www-form-urlencoded"));
        assertTrue(reply, reply.contains("a=1") && reply.contains("b=x+y"));
        // The URL here is relative, and _web_url_head supplies the host part. keyValueType:false
        // sends the values as a JSON text/plain body. The charset query asks the echo for GBK, and
        // the Chinese value still reads correctly.
        IfaceDefine json = store("postJson", IfaceType.WEBPOST, "{url:'/echo?charset=GBK',keyValueType:false,paraOradering:['a']}");
        reply = (String) service().invokeInterface(json.getId(),
                args("a", "中文", "_web_url_head", stubs.echoUrl().replace("/echo", "")));
        assertTrue(reply, reply.startsWith("received[text/plain; charset=UTF-8]?charset=GBK:"));
        assertTrue("read in the charset the reply names", reply.contains("\"a\":\"中文\""));
        // Invoked from text without storing: ${p.host} is filled from the argument host and ${d.k}
        // from the default k=7.
        String template = "{url:'${p.host}/echo?k=${d.k}',keyValueType:true,paraOradering:['k'],parameters:{k:'7'}}";
        reply = (String) service().invokeInterface(template, IfaceType.WEBPOST,
                args("host", stubs.echoUrl().replace("/echo", "")));
        assertTrue(reply, reply.contains("?k=7:"));
        // With no parameters the echo's reply is empty, and the fail message shows that counts as
        // an error.
        IfaceDefine empty = store("postEmpty", IfaceType.WEBPOST, "{url:'" + stubs.echoUrl() + "',keyValueType:true}");
        try {
            service().invokeInterface(empty.getId(), args());
            fail("an empty reply is an error");
        } catch (InterfaceInvokeException expected) {
        }
    }

    @Test
    public void webServiceOperationWithOrderedArguments() throws Exception {
        // Arguments go in paraOradering order: name is given and title defaults to 'Dr.',
        // producing "Dr. Ann, hello!".
        IfaceDefine greet = store("greet", IfaceType.WEBSERVICE, "{wsdlUrl:'" + stubs.wsdlUrl() + "',"
                + "serviceName:'GreetingServiceService',portName:'GreetingService',methodName:'greet',"
                + "paraOradering:['name','title'],parameters:{title:'Dr.'}}");
        assertEquals("Dr. Ann, hello!", service().invokeInterface(greet.getId(), args("name", "Ann")));
        // Nothing answers on port 1, so building the client fails with the "调用webservice失败："
        // prefix checked below.
        IfaceDefine gone = store("gone", IfaceType.WEBSERVICE, "{wsdlUrl:'http://127.0.0.1:1/none?wsdl',"
                + "serviceName:'S',portName:'P',methodName:'m'}");
        try {
            service().invokeInterface(gone.getId(), args());
            fail();
        } catch (InterfaceInvokeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("调用webservice失败："));
        }
    }

    @Test
    public void memoryClassAndProgramBean() throws Exception {
        // The method is chosen by its signature text; "2" is converted to Integer for times.
        IfaceDefine byClass = store("greeter", IfaceType.MEMORY, "{beanType:'classname',className:'"
                + Greeter.class.getName() + "',methodName:'greet(String,Integer)',paraOradering:['name','times']}");
        assertEquals("hi Ann;hi Ann;", service().invokeInterface(byClass.getId(), args("name", "Ann", "times", "2")));
        IfaceDefine byBean = store("calculator", IfaceType.MEMORY, "{beanType:'beanid',beanId:'tiger-test.calculator',"
                + "methodName:'add(int,int)',paraOradering:['a','b']}");
        assertEquals(5, service().invokeInterface(byBean.getId(), args("a", "2", "b", 3)));
        // append(char) receives "Q" converted to a char, and the new StringBuilder it returns
        // prints as Q.
        IfaceDefine byChar = store("initial", IfaceType.MEMORY, "{beanType:'classname',className:'java.lang.StringBuilder',"
                + "methodName:'append(char)',paraOradering:['c']}");
        assertEquals("Q", service().invokeInterface(byChar.getId(), args("c", "Q")).toString());
    }

    @Test
    public void lookupsContextsAndUpdates() throws Exception {
        // ${user} has no argument or default, so it is filled from the parameter context passed
        // with the call.
        IfaceDefine tpl = store("withContext", IfaceType.WEBPOST, "{url:'" + stubs.echoUrl() + "',keyValueType:true,"
                + "paraOradering:['who'],parameters:{who:'${user}'}}");
        DefaultIfaceParameterContext context = new DefaultIfaceParameterContext();
        context.addParameter("user", "zoe");
        // Lookup by alias and by id give the same result for the same context.
        assertTrue(((String) service().invokeInterfaceByAlias("withContext", context, args())).endsWith(":who=zoe"));
        assertTrue(((String) service().invokeInterfaceById(tpl.getId(), context, args())).endsWith(":who=zoe"));
        // The replaced context value shows that a Long is written as plain digits and a Boolean as
        // true.
        context.addParameter("user", 1234567L);
        assertTrue("numbers as programs write them",
                ((String) service().invokeInterfaceByAlias("withContext", context, args())).endsWith(":who=1234567"));
        context.addParameter("user", Boolean.TRUE);
        assertTrue(((String) service().invokeInterfaceByAlias("withContext", context, args())).endsWith(":who=true"));
        try {
            service().invokeInterface(-1L, args());
            fail();
        } catch (InterfaceInvokeException e) {
            assertEquals("InterfaceDefine not found in id [-1]", e.getMessage());
        }
        // SOCKET can be stored but has no invoker, and getIfacesType has no entry for it, while
        // MEMORY maps to its label.
        IfaceDefine socket = store("socket", IfaceType.SOCKET, "{}");
        try {
            service().invokeInterface(socket.getId(), args());
            fail();
        } catch (InterfaceInvokeException e) {
            assertEquals("InterfaceDefine type not found[SOCKET]", e.getMessage());
        }
        assertTrue(service().getSupplierInterfaceDefines("supplier-SOCKET").size() >= 1);
        Collection<IfaceDefine> found = service().getInterfaceDefinesByConditions(new Condition[] {Conditions.eq("alias", "socket")});
        assertEquals(1, found.size());
        assertEquals("JavaBean调用", service().getIfacesType().get("MEMORY"));
        assertNull(service().getIfacesType().get("SOCKET"));

        // The stored definition is changed through the service, and the alias lookup that follows
        // already uses the new parameters.
        IfaceDefine changed = service().getInterfaceDefine(tpl.getId());
        changed.setDefine("{url:'" + stubs.echoUrl() + "',keyValueType:true,paraOradering:['who'],parameters:{who:'fixed'}}");
        service().updateInterfaceDefine(changed);
        assertTrue("the alias lookup sees the change",
                ((String) service().invokeInterfaceAlias("withContext", args())).endsWith(":who=fixed"));
        // updateBatch moves the listed definitions to the new webpost URL while who keeps 'fixed'.
        DefineBean batch = new DefineBean();
        Webpost moved = new Webpost();
        moved.setUrl(stubs.echoUrl() + "?moved");
        batch.setWebpost(moved);
        batch.setJdbc(new Jdbc());
        service().updateBatch(new long[] {tpl.getId()}, batch);
        assertTrue(((String) service().invokeInterfaceAlias("withContext", args())).contains("?moved:who=fixed"));

        // After the rename only the new alias answers; the old one reports "not found".
        changed = service().getInterfaceDefine(tpl.getId());
        changed.setAlias("renamedContext");
        service().updateInterfaceDefine(changed);
        assertTrue(((String) service().invokeInterfaceAlias("renamedContext", args())).contains("?moved:who=fixed"));
        try {
            service().invokeInterfaceAlias("withContext", args());
            fail("the old alias is gone");
        } catch (InterfaceInvokeException e) {
            assertEquals("InterfaceDefine not found in alias[withContext]", e.getMessage());
        }
        // Deleting through the manager is seen by the service's alias lookup as well.
        WebAppServer.bean("interfaceDefineManager", InterfaceDefineManager.class).deleteById(tpl.getId());
        try {
            service().invokeInterfaceAlias("renamedContext", args());
            fail("a deleted definition does not answer");
        } catch (InterfaceInvokeException e) {
            assertEquals("InterfaceDefine not found in alias[renamedContext]", e.getMessage());
        }
    }

    @Test
    public void parameterRules() throws Exception {
        // The six names trace each rule. fixed is locked, so it keeps F over "ignored". given
        // takes G, and dflt falls back to D. tpl resolves ${who} from the context to kim-x. list
        // is not a String, so it passes through JSON and comes back equal. none has neither value
        // nor default and becomes null.
        Jdbc define = new Jdbc();
        define.setParaOradering(new String[] {"fixed", "given", "dflt", "tpl", "list", "none"});
        define.setLocks(new String[] {"fixed"});
        Map<String, String> defaults = new HashMap<String, String>();
        defaults.put("fixed", "F");
        defaults.put("dflt", "D");
        defaults.put("tpl", "${who}-x");
        define.setParameters(defaults);
        DefaultIfaceParameterContext context = new DefaultIfaceParameterContext();
        context.addParameter("who", "kim");
        Object[] values = IfaceParamentsUtils.createParameterValues(define,
                args("fixed", "ignored", "given", "G", "list", new java.util.ArrayList<Integer>(java.util.Arrays.asList(1, 2))), context).getParameterValues();
        assertEquals("F", values[0]);
        assertEquals("G", values[1]);
        assertEquals("D", values[2]);
        assertEquals("kim-x", values[3]);
        assertEquals("a non-String value goes through JSON and comes back", java.util.Arrays.asList(1, 2), values[4]);
        assertNull(values[5]);
        // Without a context the placeholder is left as written.
        assertEquals("${who}-x", IfaceParamentsUtils.createParameterValues(define, args(), null).getParameterValues()[3]);
        // An unclosed placeholder makes the definition invalid and raises
        // IfaceDefineErrorException.
        defaults.put("tpl", "${broken");
        try {
            IfaceParamentsUtils.createParameterValues(define, args(), context);
            fail();
        } catch (IfaceDefineErrorException expected) {
        }
    }
}
