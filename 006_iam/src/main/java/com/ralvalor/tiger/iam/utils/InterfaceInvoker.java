/*
 * Contract for calling a named interface with an argument map, with an optional parameter context,
 * and for looking up that interface's body definition.
 */
package com.ralvalor.tiger.iam.utils;

import com.ralvalor.tiger.iam.InterfaceInvokeException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;

import java.util.Map;

public interface InterfaceInvoker {

	public Object invoke(String iface, Map<String, Object> args) throws InterfaceInvokeException;

	public Object invoke(String iface, Map<String, Object> args, IfaceParameterContext context) throws InterfaceInvokeException;

	public IfaceBodyDefine getInterfaceBodyDefine(String iface);

}
