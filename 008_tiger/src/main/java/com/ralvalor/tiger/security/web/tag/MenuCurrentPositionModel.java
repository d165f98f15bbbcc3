/*
 * Renders the current user's menu position as a FreeMarker directive, using the menu manager from
 * PlatformSecurityContext. With a nested body it binds the position data to the variable items and
 * renders the body. Without a body it writes the position title built with a separator. Exceptions
 * inside are logged, not thrown, so the page keeps rendering.
 */
package com.ralvalor.tiger.security.web.tag;

import com.ralvalor.tiger.extend.security.PlatformSecurityContext;
import com.ralvalor.tiger.extend.security.UserAuthorizationMenuManagerial;

import freemarker.core.Environment;
import freemarker.ext.beans.BeanModel;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获得当前菜单所在的位置
 * <pre>
 *  当前位置：菜单1 &gt; 菜单2 &gt; 当前菜单
 * </pre>
 */
public class MenuCurrentPositionModel implements TemplateDirectiveModel {

	protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@SuppressWarnings("rawtypes")
	@Override
	public void execute(Environment env, Map args, TemplateModel[] model,
			TemplateDirectiveBody directiveBody) throws TemplateException,
			IOException {
		// Debug is on only when a debug argument is present and BooleanUtils reads it as true,
		// such as true, yes or on.
		boolean debug = false;
		SimpleScalar isDebugArg = (SimpleScalar) args.get("debug");
		if (isDebugArg != null && BooleanUtils.toBoolean(isDebugArg.getAsString())) {
			debug = true;
		}
		Writer writer = env.getOut();
		try {
			UserAuthorizationMenuManagerial auMng = PlatformSecurityContext.getUserAuthorizationMenuManagerial();
			SimpleScalar spaceMark = (SimpleScalar) args.get("spaceMark");
			// This is the separator passed to getCurrentPositionTitle when spaceMark is absent.
			String spaceMarkStr = (spaceMark == null) ? " || " : spaceMark.getAsString();
			if (directiveBody != null) {
				env.setVariable("items", new BeanModel(auMng.getCurrentPosition(), new BeansWrapper(Configuration.VERSION_2_3_22)));
				directiveBody.render(writer);
			} else {
				logger.warn("当前位置菜单标题：" + auMng.getCurrentPositionTitle(spaceMarkStr) + "  class:" + auMng.getClass());
				writer.write(auMng.getCurrentPositionTitle(spaceMarkStr));
			}
		} catch (Exception e) {
			// The error text reaches the page only in debug mode, but it is always logged.
			if (debug) {
				writer.write("标签执行错误：" + e);
			}
			logger.warn("当前位置菜单标题标签执行错误。", e);
		}
		writer.flush();
	}

}
