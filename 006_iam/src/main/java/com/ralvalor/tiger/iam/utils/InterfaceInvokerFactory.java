/*
 * Maps each interface type to its invoker and fills the map once the platform context has loaded,
 * so lookups made before afterLoaderPlatformContext runs return null. The JDBC, web post and web
 * service invokers are built with the shared preference utilities, while the memory invoker takes
 * no arguments.
 */
package com.ralvalor.tiger.iam.utils;

import com.ralvalor.tiger.core.context.PlatformInitializingBean;
import com.ralvalor.tiger.iam.IfaceType;
import com.ralvalor.tiger.iam.utils.jdbc.JdbcInterfaceInvoker;
import com.ralvalor.tiger.iam.utils.memory.DynamicClassInvoker;
import com.ralvalor.tiger.iam.utils.webpost.WebpostInterfaceInvoker;
import com.ralvalor.tiger.iam.utils.webservice.WebServiceInterfaceInvoker;

import java.util.HashMap;
import java.util.Map;

public class InterfaceInvokerFactory implements PlatformInitializingBean {

	private IamPreferenceUtils preferenceUtils;

	/**
	 * Must be set before afterLoaderPlatformContext, because the invokers receive this reference
	 * when they are constructed.
	 */
	public void setPreferenceUtils(IamPreferenceUtils preferenceUtils) {
		this.preferenceUtils = preferenceUtils;
	}

	/**
	 * A type without a registered invoker yields null, not an exception.
	 */
	private Map<IfaceType, InterfaceInvoker> invokers = new HashMap<IfaceType, InterfaceInvoker>();

	public InterfaceInvoker getInterfaceInvoker(IfaceType type) {
		return invokers.get(type);
	}

	public InterfaceInvoker getInterfaceInvoker(String type) {
		// The string is converted with IfaceType.valueOf before the lookup, so it must match a
		// type name.
		return getInterfaceInvoker(IfaceType.valueOf(type));
	}

	@Override
	public void afterLoaderPlatformContext() throws Exception {
		invokers.put(IfaceType.JDBC, new JdbcInterfaceInvoker(preferenceUtils));
		invokers.put(IfaceType.WEBPOST, new WebpostInterfaceInvoker(preferenceUtils));
		invokers.put(IfaceType.WEBSERVICE, new WebServiceInterfaceInvoker(preferenceUtils));
		invokers.put(IfaceType.MEMORY, new DynamicClassInvoker());
	}
}
