/*
 * Runs an interface whose body is a JSON JDBC definition. Each call parses the text into a Jdbc
 * object, builds a fresh JdbcTools for it, sets the query timeout and lets the tools run the
 * select with the caller's arguments. The timeout is in milliseconds. It comes from the preference
 * utilities when the instance was built with them, and otherwise from the integer passed to the
 * other constructor.
 */
package com.ralvalor.tiger.iam.utils.jdbc;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.utils.IamPreferenceUtils;
import com.ralvalor.tiger.iam.utils.IfaceBodyDefine;
import com.ralvalor.tiger.iam.utils.InterfaceInvoker;

import java.util.Map;

/***
 * sql转调用
 * 
 */
public class JdbcInterfaceInvoker implements InterfaceInvoker {

    /**
     * When this is set, it takes precedence over queryTimeout and is asked for the timeout on
     * every invoke, not once at construction.
     */
    private IamPreferenceUtils preferenceUtils;
    private int queryTimeout = 10000;

    /***
     * queryTimeout
     * 
     * @param queryTimeout
     *            10000
     */
    public JdbcInterfaceInvoker(int queryTimeout) {
        super();
        this.queryTimeout = queryTimeout;
    }

    /***
     * 默认10000
     * 
     * @param preferenceUtils
     */
    public JdbcInterfaceInvoker(IamPreferenceUtils preferenceUtils) {
        super();
        this.preferenceUtils = preferenceUtils;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.InterfaceInvoker#invoke(java.lang.String ,java.util.Map)
     */
    @Override
    public Object invoke(String define, Map<String, Object> args) throws InterfaceInvokeException {
        return this.invoke(define, args, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.InterfaceInvoker#invoke(java.lang.String, java.util.Map, com.ralvalor.tiger.iam.service.IfaceParameterContext)
     */
    @Override
    public Object invoke(String define, Map<String, Object> args, IfaceParameterContext context) throws InterfaceInvokeException {
        // The definition is parsed again on every call, so no parsed state is kept between
        // invocations.
        Jdbc defineObject = JSONObject.parseObject(define, Jdbc.class);
        JdbcTools tools = new JdbcTools(defineObject);
        tools.setQueryTimeout(preferenceUtils == null ? queryTimeout : preferenceUtils.getJdbcQueryTimeout());
        return tools.invokeJdbc(args, context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.InterfaceInvoker#getInterfaceBodyDefine(java.lang.String)
     */
    @Override
    public IfaceBodyDefine getInterfaceBodyDefine(String define) {
        // Parsing into Jdbc is enough to describe the body, because Jdbc is an IfaceBodyDefine; no
        // SQL is run here.
        return JSONObject.parseObject(define, Jdbc.class);
    }

}
