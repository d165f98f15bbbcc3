/*
 * Wraps a DynamicInvoker for one WSDL URL. It lists services, ports, operations and parameters,
 * and invokes an operation, returning its outputs as a map. getServiceFunctions walks those lists
 * into a nested service → port → method → parameters map and keeps it in the instance.
 * invokeWebService cleans result keys by cutting everything up to the last '>'. Any failure there
 * is wrapped as InterfaceInvokeException.
 */
package com.ralvalor.tiger.iam.utils.webservice;

import com.ralvalor.tiger.iam.InterfaceInvokeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceTools {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    private DynamicInvoker invoker;

    /**
     * Empty until getServiceFunctions first fills it. If the WSDL yields no services it stays
     * empty, and the walk is repeated on every call.
     */
    private Map<String, Map<String, Map<String, Collection<WSParameter>>>> serviceFunctions = Collections.emptyMap();

    /**
     * Passed to the invoker on each invokeWebService call. The default holds until the setter is
     * called.
     */
    private int connectTimeout = 10000; // 10s

    public WebServiceTools(String wsdlUrl) throws Exception {
        invoker = new DynamicInvoker(wsdlUrl);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Map<String, Map<String, Map<String, Collection<WSParameter>>>> getServiceFunctions() {
        if (serviceFunctions.isEmpty()) {
            // Linked maps keep services, ports and methods in the order the invoker lists them.
            Map<String, Map<String, Map<String, Collection<WSParameter>>>> services = new LinkedHashMap<String, Map<String, Map<String, Collection<WSParameter>>>>();
            for (String serviceName : getServiceName()) {
                Map<String, Map<String, Collection<WSParameter>>> ports = new LinkedHashMap<String, Map<String, Collection<WSParameter>>>();
                services.put(serviceName, ports);
                for (String portName : getPortName(serviceName)) {
                    Map<String, Collection<WSParameter>> methods = new LinkedHashMap<String, Collection<WSParameter>>();
                    ports.put(portName, methods);
                    for (String method : getMethodName(serviceName, portName)) {
                        Collection<WSParameter> paras = new LinkedList<WSParameter>();
                        methods.put(method, paras);
                        for (WSParameter para : getParameters(serviceName, portName, method)) {
                            paras.add(para);
                        }
                    }
                }
            }
            serviceFunctions = services;
        }
        return serviceFunctions;
    }

    /**
     * 取 服务名
     */
    protected Collection<String> getServiceName() {
        return invoker.enumServiceNames();// 服务名
    }

    /**
     * 取 端口名
     */
    protected Collection<String> getPortName(String service) {
        return invoker.enumPortNames(service);// 端口名
    }

    /**
     * 取方法名
     */
    protected Collection<String> getMethodName(String service, String port) {
        return invoker.enumOperationNames(service, port);// 方法名
    }

    /**
     * 取 参数集
     */
    public Collection<WSParameter> getParameters(String service, String port, String method) {
        Parameters parameters = invoker.enumParameters(service, port, method);// 参数集
        // A null parameter set is treated as empty. The list is untyped, so each element is cast
        // to Parameter below.
        List<?> parameterList = parameters == null ? Collections.EMPTY_LIST : parameters.list;
        List<WSParameter> result = new ArrayList<WSParameter>();
        // Any exception while converting, such as a parameter with a null type, is logged and
        // yields an empty list, which drops the entries already converted.
        try {
            int size = parameterList.size();
            for (int i = 0; i < size; i++) {
                Parameter para = (Parameter) parameterList.get(i);
                WSParameter wsParameter = new WSParameter();
                wsParameter.setName(para.getName());
                // Only the local part of the type's QName is kept, and its namespace is dropped.
                wsParameter.setDataType(para.getType().getQName().getLocalPart());
                String mode = invoker.getParameterModeString(para);
                wsParameter.setMode(mode);
                result.add(wsParameter);
            }
            return result;

        } catch (Exception ex) {
            logger.error("获取参数集异常！", ex);
            return Collections.emptyList();
        }
    }

    /**
     * 调用web Service,并将结果转换为map数组返回
     */
    public Map<String, Object> invokeWebService(String service, String port, String method, String... parameterValues)
            throws InterfaceInvokeException {
        Map<String, Object> map = Collections.emptyMap();
        try {
            // The invoker's map is edited in place below, so it must be mutable.
            map = invoker.invoke(service, port, method, connectTimeout, parameterValues);
            // 去掉返回结果的<xxxResponse>和</xxxResponse>
            for (String argName : new ArrayList<String>(map.keySet())) {
                // For "<addResponse>result" the last '>' is at index 12, so the key becomes
                // "result". Keys with no '>' or with '>' only at index 0 are left unchanged. A
                // cleaned key that already exists has its value overwritten.
                int index = argName.lastIndexOf('>');
                if (index > 0) {
                    String key = argName.substring(index + 1);
                    map.put(key, map.get(argName));
                    map.remove(argName);
                }
            }
            return map;
        } catch (Exception e) {
            logger.error("调用WebService获取结果集异常！", e);
            throw new InterfaceInvokeException(e);
        }
    }

}
