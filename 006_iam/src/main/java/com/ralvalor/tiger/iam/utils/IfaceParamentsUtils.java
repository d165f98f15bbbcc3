/*
 * Resolves the argument values for one interface call by merging caller arguments with the
 * definition's defaults and locked parameters. Any value containing "${" is expanded as a template
 * against a parameter context. createIfaceParameterContext builds that context from an existing
 * one, adding the definition's parameters under "d" and the call arguments under "p".
 * createParameterValues then returns both a positional array, ordered by the parameter names, and
 * a map keyed by name. Non-string inputs travel through templating as JSON text and are parsed
 * back to their original class at the end.
 */
package com.ralvalor.tiger.iam.utils;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.tiger.common.utils.StringTemplateUtils;
import com.ralvalor.tiger.iam.service.DefaultIfaceParameterContext;
import com.ralvalor.tiger.iam.service.IfaceDefineErrorException;
import com.ralvalor.tiger.iam.service.IfaceParameterContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IfaceParamentsUtils {

	private static final transient Logger LOGGER = LoggerFactory.getLogger(IfaceParamentsUtils.class);

	private static Set<Class<?>> BASE_CLASS;

	private static final ParameterValues EMPTY_PARA_VALUES;

	static {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(int.class);
		classes.add(boolean.class);
		classes.add(float.class);
		classes.add(long.class);
		classes.add(short.class);
		classes.add(byte.class);
		classes.add(double.class);
		classes.add(char.class);
		classes.add(void.class);
		classes.add(String.class);

		classes.add(Integer.class);
		classes.add(Boolean.class);
		classes.add(Float.class);
		classes.add(Long.class);
		classes.add(Short.class);
		classes.add(Byte.class);
		classes.add(Double.class);
		classes.add(Character.class);
		classes.add(Void.class);

		BASE_CLASS = Collections.unmodifiableSet(classes);

		// Shared result for calls with no parameter names; each call to getParameterValues returns
		// a fresh empty array, and the map is the immutable empty map.
		EMPTY_PARA_VALUES = new ParameterValues() {

			@Override
			public Object[] getParameterValues() {
				return new Object[0];
			}

			@Override
			public Map<String, Object> getParameterValuesMap() {
				return Collections.emptyMap();
			}

		};
	}

	public static final String parameterValue2String(Object object) {

		if (object != null) {

			// Wrapper types, String and Void are printed with toString; any other type, such as a
			// Map or a bean, is serialized to JSON.
			if (!BASE_CLASS.contains(object.getClass())) {
				return JSONObject.toJSONString(object);
			}

		}
		return object == null ? null : object.toString();
	}

	public static ParameterValues createParameterValues(IfaceBodyDefine defineBody, Map<String, Object> inArgs, IfaceParameterContext context) {
		return createParameterValues(defineBody, inArgs, context, false);
	}

	/**
	 * Precedence for each name: a locked name takes the definition's value, then a caller value is
	 * used if its key is present (even when null), then the definition's default, else null.
	 */
	public static ParameterValues createParameterValues(IfaceBodyDefine defineBody, Map<String, Object> inArgs, IfaceParameterContext context, boolean scopeAll) {
		Map<String, String> defArgs = defineBody.getParameters();
		String[] paraNames = defineBody.getParaOradering();
		String[] locked = defineBody.getLocks();
		if (locked == null) {
			locked = new String[0];
		}

		// With scopeAll, every caller key is resolved too, even one the definition does not list;
		// the HashSet merge drops duplicates but gives the array no defined order.
		if (scopeAll && inArgs != null && inArgs.size()>0) {
			Set<String> tempParaNames = new HashSet<String>();
			if (paraNames != null) {
				for (String n : paraNames) {
					tempParaNames.add(n);
				}
			}
			for (String n : inArgs.keySet()) {
				tempParaNames.add(n);
			}
			paraNames = tempParaNames.toArray(new String[0]);
			// 合并接口传入的参数
		}

		// With no names there is nothing to resolve, so the shared empty result is returned and
		// the context is never read.
		if (paraNames == null || paraNames.length == 0) {
			return EMPTY_PARA_VALUES;
		}

		LOGGER.debug("入口参数列表:" + JSONObject.toJSONString(paraNames));

		final Object[] paraValues = new Object[paraNames.length];
		final Map<String, Object> paraValuesMap = new HashMap<String, Object>(paraNames.length);

		for (int i = 0; i < paraNames.length; i++) {

			String pName = paraNames[i];

			boolean defineValue = defArgs != null && defArgs.containsKey(pName);
			boolean inValue = inArgs != null && inArgs.containsKey(pName);
			boolean isLocked = false;
			for (String l : locked) {
				if (pName.equals(l)) {
					isLocked = true;
					break;
				}
			}

			String pValue = null;

			Class<?> inValueClass = null;

			boolean isJSONObject = false;
			if (isLocked) {
				pValue = defArgs.get(pName);
			} else if (inValue) {
				Object in = inArgs.get(pName);

				if (in == null) {
					pValue = null;
				} else {
					if (in instanceof String) {
						pValue = in.toString();
					} else {
						// Non-string input becomes JSON text so that it can go through templating,
						// and its class is recorded so the text can be parsed back at the end;
						// e.g. a Map whose value holds "${" is expanded inside its JSON.
						isJSONObject = true;
						pValue = JSONObject.toJSONString(in);
						inValueClass = in.getClass();
					}
				}

			} else if (defineValue) {
				pValue = defArgs.get(pName);
			}

			// Templating runs only when the value is non-blank, a context with a non-null
			// parameter map exists and the value contains "${"; in every other case the raw value
			// is kept.
			if (StringUtils.isBlank(pValue)) {

				LOGGER.debug("动态参数[{}]的值为blank，不执行模板编译。", pName);

			} else if (context == null) {
				LOGGER.debug("未提供valueGetter，动态参数[{}]的值为[{}]，不执行模板编译。", pName, pValue);
			} else {

				Map<String, Object> parameters = context.getParameterValue();
				if (parameters == null) {
					LOGGER.debug("提供valueGetter的参数表为空，动态参数[{}]的值为[{}]，不执行模板编译。", pName, pValue);
				} else {
					if (!checkDynamicParameter(pValue)) {
						LOGGER.debug("动态参数[{}]的值[{}]未定义动态变量，不执行模板编译。", pName, pValue);
					} else {
						LOGGER.debug("开始编译动态参数[{}]的值为[{}]。", pName, pValue);
						String template = pValue;
						try {
							pValue = StringTemplateUtils.parseTemplate(template, parameters);
						} catch (Exception e) {
							LOGGER.warn("动态参数[{}]的值为[{}]编译错误：", pName, pValue);
							LOGGER.warn("错误原因：", e);
							// The template error is logged here; the exception thrown is built
							// without the original one.
							throw new IfaceDefineErrorException();
						}
						LOGGER.debug("编译成功，动态参数[{}]的值为[{}]->[{}]", pName, template, pValue);
					}
				}

			}

			LOGGER.info("参数[{}]使用[{}]值为[{}]。", pName, inValue ? "传入" : defineValue ? "定义" : "空值", pValue);

			// Values that came in as JSON are parsed back into the caller's original class, while
			// definition values and string inputs stay strings.
			if (isJSONObject) {
				paraValues[i] = JSONObject.parseObject(pValue, inValueClass);
			} else {
				paraValues[i] = pValue;
			}

			// The map holds the same objects as the array, keyed by parameter name.
			paraValuesMap.put(pName, paraValues[i]);

		}

		return new ParameterValues() {

			@Override
			public Object[] getParameterValues() {
				return paraValues;
			}

			@Override
			public Map<String, Object> getParameterValuesMap() {
				return paraValuesMap;
			}

		};

	}

	/**
	 * Copies the given context's parameters first, then adds the definition's parameters as "d"
	 * and the call arguments as "p".
	 */
	public static final IfaceParameterContext createIfaceParameterContext(IfaceParameterContext context, IfaceBodyDefine ifaceDefine, Map<String, Object> paras) {
		DefaultIfaceParameterContext runtimeContext = new DefaultIfaceParameterContext();

		if (context != null) {
			runtimeContext.addParameters(context.getParameterValue());
		}

		runtimeContext.addParameter("d", ifaceDefine.getParameters());
		runtimeContext.addParameter("p", paras);

		return runtimeContext;
	}

	/**
	 * A null context makes getParameterValue throw inside the try, so it ends as
	 * IfaceDefineErrorException, just as a template error does.
	 */
	public static final String compileTemplate(IfaceParameterContext context, String template) {
		String result = template;
		try {

			result = StringTemplateUtils.parseTemplate(template, context.getParameterValue());

			LOGGER.debug("接口调用前编译后，[{}] ->[{}]", template, result);
		} catch (Exception e) {
			LOGGER.warn("接口调用前编译错误：[{" + template + "}] ->[{}]", e);
			throw new IfaceDefineErrorException();
		}
		return result;
	}

	/**
	 * Detects a template by the literal "${" marker; e.g. "a${b}" gives true, while "a$b" and
	 * blank strings give false.
	 */
	public static boolean checkDynamicParameter(String pValue) {

		if (StringUtils.isBlank(pValue)) {
			return false;
		}
		return pValue.indexOf("${") >= 0;
	}

	/**
	 * Result of createParameterValues: positional values and a map of the same values keyed by
	 * name.
	 */
	public interface ParameterValues {

		public Object[] getParameterValues();

		public Map<String, Object> getParameterValuesMap();

	}

}
