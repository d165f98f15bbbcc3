/*
 * Runs an interface whose body is a JSON Memory definition, which names a Java method call on an
 * in-process bean. Each invoke parses the definition and builds a new JdkBeanInvokeTools, whose
 * constructor resolves or instantiates the bean, so a class-name bean is created afresh on every
 * call. The tools then convert the arguments and invoke the named method.
 */
package com.ralvalor.tiger.iam.utils.memory;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.utils.IfaceBodyDefine;
import com.ralvalor.tiger.iam.utils.InterfaceInvoker;

import java.util.Map;

/***
 * 内存转调用
 * 
 */
public class DynamicClassInvoker implements InterfaceInvoker {

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.InterfaceInvoker#invoke(java.lang.String ,java.util.Map)
     */
    @Override
    public Object invoke(String define, Map<String, Object> args) throws InterfaceInvokeException {
        // The two-argument form runs with a null parameter context.
        return this.invoke(define, args, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.InterfaceInvoker#invoke(java.lang.String, java.util.Map, com.ralvalor.tiger.iam.service.IfaceParameterContext)
     */
    @Override
    public Object invoke(String define, Map<String, Object> args, IfaceParameterContext context) throws InterfaceInvokeException {
        Memory defineObject = JSONObject.parseObject(define, Memory.class);
        JdkBeanInvokeTools tools = new JdkBeanInvokeTools(defineObject);
        return tools.invokeMemory(args, context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvalor.tiger.iam.utils.InterfaceInvoker#getInterfaceBodyDefine(java.lang.String)
     */
    @Override
    public IfaceBodyDefine getInterfaceBodyDefine(String define) {
        // Only parses the definition; no bean is resolved or created.
        return JSONObject.parseObject(define, Memory.class);
    }

}
