/*
 * Describes an interface body: default parameter values, their order, locked names and a priority.
 */
package com.ralvalor.tiger.iam.utils;

import java.util.Map;

public interface IfaceBodyDefine {

	Map<String, String> getParameters();
	
	String[] getParaOradering();

	String[] getLocks();

	int getPriority();

	public static int PRIORITY_IN = 0;

	public static int PRIORITY_CONFIG = 1;
}
