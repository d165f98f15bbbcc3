/*
 * Extends Struts' FreeMarker setup so that each TemplateModel bean in the root Spring web context
 * becomes a shared variable named after its bean id. Templates can then call it as a directive by
 * that name.
 */
package com.ralvalor.tiger.core.web.freemarker;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.views.freemarker.FreemarkerManager;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

/**
 * Struts的FreeMarker配置：Spring中定义的FreeMarker指令（TemplateModel类型的bean）按bean id成为共享变量
 */
public class PlatformFreemarkerManager extends FreemarkerManager {

	@Override
	protected Configuration createConfiguration(ServletContext servletContext) throws TemplateException {
		Configuration configuration = super.createConfiguration(servletContext);
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		// Without a root web application context, the stock configuration is returned unchanged. A
		// bean whose id matches an existing shared variable replaces it.
		if (context != null) {
			for (Map.Entry<String, TemplateModel> directive : context.getBeansOfType(TemplateModel.class).entrySet()) {
				configuration.setSharedVariable(directive.getKey(), directive.getValue());
			}
		}
		return configuration;
	}
}
