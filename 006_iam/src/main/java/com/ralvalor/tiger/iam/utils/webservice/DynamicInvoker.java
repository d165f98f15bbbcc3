/*
 * Lists the services, ports, operations and parameters of a WSDL that the constructor parses once
 * into the Axis parser, and invokes operations with string arguments. The lookup helpers rescan
 * the parser's symbol table on every call and throw IllegalArgumentException for unknown names.
 * invoke builds an Axis client Service from the same parser and returns the return value and the
 * output parameters by name.
 */
package com.ralvalor.tiger.iam.utils.webservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;

/**
 * 按WSDL动态调用Web服务（Axis 1.4客户端）：列出服务、端口、操作及参数，用字符串参数调用操作
 */
public class DynamicInvoker {

	/**
	 * Holds the parsed WSDL for the object's lifetime; every lookup and call reads from it.
	 */
	private final Parser wsdlParser = new Parser();

	/**
	 * 读取并解析WSDL
	 */
	public DynamicInvoker(String wsdlUrl) throws Exception {
		// Fetches and parses the WSDL; any failure propagates out of the constructor, so no
		// instance exists with an unparsed WSDL.
		wsdlParser.run(wsdlUrl);
	}

	/**
	 * Rebuilt on each call from all symbol table entries. It is keyed by local name, so two
	 * services with the same local name in different namespaces leave only the later one.
	 */
	private Map<String, Service> services() {
		Map<String, Service> services = new LinkedHashMap<String, Service>();
		for (Object entries : wsdlParser.getSymbolTable().getHashMap().values()) {
			for (Object entry : (List<?>) entries) {
				if (entry instanceof ServiceEntry) {
					Service service = ((ServiceEntry) entry).getService();
					services.put(service.getQName().getLocalPart(), service);
				}
			}
		}
		return services;
	}

	private Service service(String serviceName) {
		Service service = services().get(serviceName);
		if (service == null) {
			throw new IllegalArgumentException("service '" + serviceName + "' not found in the WSDL.");
		}
		return service;
	}

	private Port port(String serviceName, String portName) {
		Port port = service(serviceName).getPort(portName);
		if (port == null) {
			throw new IllegalArgumentException("port '" + portName + "' not found in service '" + serviceName + "'.");
		}
		return port;
	}

	/**
	 * Linear scan that returns the first operation with that name, so among operations sharing a
	 * name only the first is found.
	 */
	private Operation operation(Binding binding, String operationName) {
		for (Iterator<?> i = binding.getPortType().getOperations().iterator(); i.hasNext();) {
			Operation operation = (Operation) i.next();
			if (operation.getName().equals(operationName)) {
				return operation;
			}
		}
		throw new IllegalArgumentException("operation '" + operationName + "' not found.");
	}

	public Collection<String> enumServiceNames() {
		return new ArrayList<String>(services().keySet());
	}

	public Collection<String> enumPortNames(String serviceName) {
		List<String> names = new ArrayList<String>();
		for (Object name : service(serviceName).getPorts().keySet()) {
			names.add(name.toString());
		}
		return names;
	}

	public Collection<String> enumOperationNames(String serviceName, String portName) {
		List<String> names = new ArrayList<String>();
		for (Iterator<?> i = port(serviceName, portName).getBinding().getPortType().getOperations().iterator(); i.hasNext();) {
			names.add(((Operation) i.next()).getName());
		}
		return names;
	}

	/**
	 * 操作的参数，找不到时为null
	 */
	public Parameters enumParameters(String serviceName, String portName, String operationName) {
		Binding binding = port(serviceName, portName).getBinding();
		BindingEntry bindingEntry = wsdlParser.getSymbolTable().getBindingEntry(binding.getQName());
		// Null when the symbol table has no entry for the binding.
		return bindingEntry == null ? null : bindingEntry.getParameters(operation(binding, operationName));
	}

	/**
	 * 参数的方向：IN、OUT或INOUT
	 */
	public String getParameterModeString(Parameter parameter) {
		// Any mode other than OUT or INOUT is reported as IN.
		switch (parameter.getMode()) {
		case Parameter.OUT:
			return "OUT";
		case Parameter.INOUT:
			return "INOUT";
		default:
			return "IN";
		}
	}

	/**
	 * 调用操作，参数按WSDL的顺序给出；结果为返回值及输出参数（名称 → 值），按此顺序
	 */
	public Map<String, Object> invoke(String serviceName, String portName, String operationName, int timeout,
			String[] args) throws Exception {
		Service service = service(serviceName);
		org.apache.axis.client.Service axisService = new org.apache.axis.client.Service(wsdlParser, service.getQName());
		// The port QName is built from the service's namespace and the port name.
		Call call = (Call) axisService.createCall(new QName(service.getQName().getNamespaceURI(), portName),
				operationName);
		call.setTimeout(timeout);
		// A null args array is sent as no arguments.
		Object returned = call.invoke(args == null ? new Object[0] : args);

		Map<String, Object> result = new LinkedHashMap<String, Object>();
		Parameters parameters = enumParameters(serviceName, portName, operationName);
		// The return value is stored under the WSDL return parameter's name when one exists.
		// Otherwise a non-null value goes under "return", and a null return with no declared
		// return parameter is left out.
		if (parameters != null && parameters.returnParam != null) {
			result.put(parameters.returnParam.getName(), returned);
		} else if (returned != null) {
			result.put("return", returned);
		}
		// Output parameters follow the return value. QName keys are reduced to their local part,
		// so an output with the same name as the return replaces it.
		for (Object output : call.getOutputParams().entrySet()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) output;
			Object name = entry.getKey();
			result.put(name instanceof QName ? ((QName) name).getLocalPart() : String.valueOf(name), entry.getValue());
		}
		return result;
	}
}
