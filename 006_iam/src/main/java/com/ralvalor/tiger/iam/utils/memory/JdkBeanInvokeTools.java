/*
 * Resolves the target object named by a Memory definition and calls one of its public methods by
 * signature, converting each argument to the declared parameter type. Methods are keyed by text of
 * the form name(SimpleType,...), for example find(String,int), built from the class's own declared
 * public methods. getFunctions and getFunctionsByAssist use the same keys to describe each
 * method's parameters, either by position or by the real names that javassist reads from the
 * bytecode. invokeMemory is the entry point: it builds positional values, looks the method up,
 * converts the arguments and invokes it, wrapping any failure in InterfaceInvokeException.
 */
package com.ralvalor.tiger.iam.utils.memory;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceDefineErrorException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;
import com.ralvalor.tiger.iam.utils.IamManagerBeanUtils;
import com.ralvalor.tiger.iam.utils.IfaceParamentsUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * jdk代理实例执行
 * 
 */
public class JdkBeanInvokeTools {

    /** log */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    private Memory memory;
    /**
     * Holds either a fresh instance of the definition's class or a DynamicBean from the factory,
     * and it stays fixed for the life of this object.
     */
    private Object bean;

    /***
     * <p>
     * Title: JdkBeanInvokeTools
     * </p>
     * <p>
     * Description: MemoryTools 构造函数
     * </p>
     * 
     * @param memory
     */
    public JdkBeanInvokeTools(Memory memory) {
        this.memory = memory;

        // beanType must be non-null. The value "classname" creates an instance through the public
        // no-arg constructor, and any other value looks the bean up through the DynamicBeanFactory
        // by bean path.
        if (memory.getBeanType().equals("classname")) {
            try {
                bean = Class.forName(memory.getClassName()).newInstance();
            } catch (Exception e) {
                // A missing class or an unusable constructor surfaces as a definition error, not
                // as an invoke error.
                throw new IfaceDefineErrorException(e);
            }
        } else {
            if (StringUtils.isBlank(memory.getBeanId())) {
                logger.warn("beanid类型下调用 MemoryTools(Memory memory) 创建MemoryTools时,beanId为空，className为【{}】,做为beanid", memory.getClassName());
                // Writes the class name back into the definition, so whoever holds this Memory
                // object sees the fallback.
                memory.setBeanId(memory.getClassName());
            }
            bean = IamManagerBeanUtils.getDynamicBeanFactory().getDynamicBean(memory.getBeanId());
        }

    }

    /***
     * getFunctions
     * 
     * @return Map<String,Map<String,String>>
     */
    public Map<String, Map<String, String>> getFunctions() {
        // Parameters are named arg0, arg1 and so on, since only the parameter types are read.
        return getClassFunctions(bean.getClass());
    }

    /***
     * getFunctionsByAssist
     * 
     * @return Map<String,Map<String,String>>
     * @throws NotFoundException
     */
    public Map<String, Map<String, String>> getFunctionsByAssist() throws NotFoundException {
        Class<?> clazz = bean.getClass();
        ClassPool pool = ClassPool.getDefault();
        // Loads the class from javassist's default pool, which must be able to find it by name, or
        // NotFoundException is thrown.
        CtClass ctClass = pool.get(clazz.getName());
        return getClassFunctions(ctClass);
    }

    /***
     * getClassFunctions
     * 
     * @param clazz
     * @return Map<String,Map<String,String>>
     */
    public static Map<String, Map<String, String>> getClassFunctions(Class<?> clazz) {
        Map<String, Map<String, String>> newFunctions = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, Method> entry : getClassMethods(clazz).entrySet()) {
            Map<String, String> paras = new LinkedHashMap<String, String>();
            String methodDefine = entry.getKey();
            if (newFunctions.containsKey(methodDefine))
                throw new IllegalArgumentException("method[" + methodDefine + "] already exist.");
            else
                newFunctions.put(methodDefine, paras);
            // For find(String,int) the entry is arg0 to String and arg1 to int, in declaration
            // order.
            int count = 0;
            for (Class<?> type : entry.getValue().getParameterTypes()) {
                paras.put("arg" + (count++), type.getSimpleName());
            }
        }
        return newFunctions;
    }

    /***
     * 通过javassist读取方法参数名称
     * 
     * @param ctClass
     * @return Map<String,Map<String,String>>
     * @throws NotFoundException
     */
    public static Map<String, Map<String, String>> getClassFunctions(CtClass ctClass) throws NotFoundException {
        Map<String, Map<String, String>> newFunctions = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, CtMethod> entry : getClassMethods(ctClass).entrySet()) {
            Map<String, String> paras = new LinkedHashMap<String, String>();
            String methodDefine = entry.getKey();
            if (newFunctions.containsKey(methodDefine))
                throw new IllegalArgumentException("method[" + methodDefine + "] already exist.");
            else
                newFunctions.put(methodDefine, paras);
            CtMethod method = entry.getValue();

            // Instance methods keep this in local slot 0, so their first parameter starts at slot
            // 1; static methods start at slot 0.
            int pos = Modifier.isStatic(method.getModifiers()) ? 0 : 1;
            MethodInfo methodInfo = method.getMethodInfo();
            CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
            LocalVariableAttribute attr = (LocalVariableAttribute) codeAttribute.getAttribute(LocalVariableAttribute.tag);
            CtClass[] types = method.getParameterTypes();
            String[] paramNames = new String[types.length];
            // A long or double takes two slots, and the table is searched by slot, as it need not be
            // in slot order; a parameter is in scope from the method's start.
            int slot = pos;
            // For an instance method f(long a, int b), a is matched at slot 1, the slot then
            // advances by 2, and b is matched at slot 3.
            for (int i = 0; i < paramNames.length; i++) {
                for (int j = 0; j < attr.tableLength(); j++) {
                    if (attr.index(j) == slot && attr.startPc(j) == 0) {
                        paramNames[i] = attr.variableName(j);
                    }
                }
                slot += (types[i] == CtClass.longType || types[i] == CtClass.doubleType) ? 2 : 1;
                // Maps the real parameter name to its simple type name, in declaration order.
                paras.put(paramNames[i], types[i].getSimpleName());
            }
        }
        return newFunctions;
    }

    /***
     * 获取public方法
     * 
     * @param clazz
     * @return Map<String,Method>
     */
    public static Map<String, Method> getClassMethods(Class<?> clazz) {
        // getDeclaredMethods covers only methods declared in this class, so inherited public
        // methods can't be listed or called here.
        Method[] methods = clazz.getDeclaredMethods();
        Map<String, Method> paras = new LinkedHashMap<String, Method>();
        for (Method method : methods) {
            // Every public method, static, final or synchronized ones too.
            if (Modifier.isPublic(method.getModifiers())) {// 公共访问修饰符
                Class<?>[] types = method.getParameterTypes();
                StringBuilder sb = new StringBuilder();
                // Simple names drop packages, so overloads whose types share a simple name produce
                // one key, and only one of those methods is kept.
                sb.append(method.getName() + "(");
                if (types.length > 0) {
                    for (Class<?> type : types) {
                        String typeName = type.getSimpleName();
                        sb.append(typeName + ",");
                    }
                    // Removes the trailing comma, giving find(String,int); a method without
                    // parameters yields find().
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(")");
                paras.put(sb.toString(), method);
            }
        }
        return paras;
    }

    /***
     * 通过javassist获取public方法
     * 
     * @param ctClass
     * @return Map<String,CtMethod>
     * @throws NotFoundException
     */
    public static Map<String, CtMethod> getClassMethods(CtClass ctClass) throws NotFoundException {
        CtMethod[] methods = ctClass.getDeclaredMethods();
        Map<String, CtMethod> paras = new LinkedHashMap<String, CtMethod>();
        for (CtMethod method : methods) {
            if (Modifier.isPublic(method.getModifiers())) {// 公共访问修饰符
                int pos = Modifier.isStatic(method.getModifiers()) ? 0 : 1;
                MethodInfo methodInfo = method.getMethodInfo();
                CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
                LocalVariableAttribute attr = (LocalVariableAttribute) codeAttribute.getAttribute(LocalVariableAttribute.tag);
                CtClass[] types = method.getParameterTypes();
                String[] paramNames = new String[types.length];
                for (int i = 0; attr != null && i < paramNames.length; i++) {
                    paramNames[i] = attr.variableName(i + pos);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(method.getName() + "(");
                if (types.length > 0) {
                    for (CtClass type : types) {
                        String typeName = type.getSimpleName();
                        sb.append(typeName + ",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(")");
                paras.put(sb.toString(), method);
            }
        }
        return paras;
    }

    /***
     * 执行Memory类型
     * 
     * @param args
     * @param context
     * @return Object
     * @throws InterfaceInvokeException
     */
    public Object invokeMemory(Map<String, Object> args, IfaceParameterContext context) throws InterfaceInvokeException {
        try {
            // IfaceParamentsUtils matches the arguments to the definition's parameters and returns
            // them as an array in method order. Every exception from here on is logged and
            // wrapped, including ones thrown inside the target method.
            Object[] parameterValues = IfaceParamentsUtils.createParameterValues(memory, args, context).getParameterValues();
            return invoke(memory.getMethodName(), parameterValues);
        } catch (Exception e) {
            this.logger.error("调用方法获取结果集异常！", e);
            throw new InterfaceInvokeException(e);
        }
    }

    /***
     * 执行
     * 
     * @param methodDefine
     * @param args
     * @return Object
     * @throws Exception
     */
    protected Object invoke(String methodDefine, Object[] args) throws Exception {
        // The method table is rebuilt from the bean's class on every call. methodDefine must match
        // a key exactly, including spaces and case.
        Method method = getClassMethods(bean.getClass()).get(methodDefine);

        if (method == null)
            throw new NoSuchMethodException(bean.getClass().getName() + "." + methodDefine);
        Class<?>[] argsTypes = method.getParameterTypes();
        if (args.length != argsTypes.length)
            throw new IllegalArgumentException("args count not equals method arg defind count.");
        Object[] invokeArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            invokeArgs[i] = conversionArgs(argsTypes[i], args[i]);
            logger.debug("type:" + argsTypes[i] + " in:" + args[i] + " out:" + invokeArgs[i]);
        }
        // Exceptions thrown by the target arrive as InvocationTargetException and reach the catch
        // in invokeMemory.
        return method.invoke(bean, invokeArgs);
    }

    /***
     * 转换参数
     * 
     * @param type
     * @param arg
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static final Object conversionArgs(Class<?> type, Object arg) {
        // A null is passed through unchanged, and a null for a primitive parameter makes
        // Method.invoke throw IllegalArgumentException.
        if (arg == null)
            return null;
        Class<?> argType = arg.getClass();
        // Only an exact class match skips conversion. A boxed Integer for an int parameter still
        // goes through its string form, since int.class and Integer.class differ.
        if (type == argType)
            return arg;
        // Conversion goes through the string form. For a long parameter and the argument Integer
        // 5, the text "5" gives Long 5, while text such as "1.5" for an int throws
        // NumberFormatException.
        String argString = arg.toString();
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf yields false for any text other than "true" in any case, so no error
            // is raised here.
            return Boolean.valueOf(argString);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(argString);
        } else if (type == char.class || type == Character.class) {
            // Takes only the first character: "abc" gives 'a', and an empty string throws
            // StringIndexOutOfBoundsException.
            return Character.valueOf(argString.charAt(0));
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(argString);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(argString);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(argString);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(argString);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(argString);
        } else if (type == String.class) {
            return argString;
        } else if (arg instanceof StringToObject) {
            return ((StringToObject<?>) arg).string2Object(argString);
        } else {
            // Any other type is parsed as JSON from the argument's toString, which suits arguments
            // such as fastjson objects whose toString is JSON text.
            return JSONObject.parseObject(argString, type);
        }
    }

}
