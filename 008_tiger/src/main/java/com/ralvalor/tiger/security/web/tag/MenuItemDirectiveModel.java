/*
 * Looks up a menu item for the current user by the required menu alias. With a nested body it
 * renders the body with the item bound to a variable; with no body it writes a link to the item. A
 * missing or blank menu argument, or no authenticated user, stops rendering with a
 * TemplateException. A null lookup renders nothing, except that debug mode adds an HTML comment
 * naming the alias.
 */
package com.ralvalor.tiger.security.web.tag;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.extend.security.PlatformSecurityContext;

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
import org.apache.commons.lang.StringUtils;
import org.springframework.security.core.AuthenticationException;

public class MenuItemDirectiveModel implements TemplateDirectiveModel {

	@SuppressWarnings("rawtypes")
	@Override
	public void execute(Environment env, Map args, TemplateModel[] model,
			TemplateDirectiveBody directiveBody) throws TemplateException,
			IOException {
		boolean debug = false;
		SimpleScalar isDebugArg = (SimpleScalar) args.get("debug");
		if (isDebugArg != null && BooleanUtils.toBoolean(isDebugArg.getAsString())) {
			debug = true;
		}
		SimpleScalar menuArg = (SimpleScalar) args.get("menu");
		if (menuArg == null) {
			throw new TemplateException("参数‘menu’必须存在。", env);
		}
		String menuAlias = menuArg.getAsString();
		if (StringUtils.isBlank(menuAlias)) {
			throw new TemplateException("参数‘menu’不能为空。", env);
		}
		// A blank alias argument keeps the default name item rather than binding an empty variable
		// name.
		String itemAlias = "item";
		SimpleScalar itemAliasArg = (SimpleScalar) args.get("alias");
		if (itemAliasArg != null) {
			String tempAlias = itemAliasArg.getAsString();
			if (StringUtils.isNotBlank(tempAlias)) {
				itemAlias = tempAlias;
			}
		}
		StringBuffer html = new StringBuffer();
		IMenuItem inv = null;
		try {
			inv = PlatformSecurityContext.getUserAuthorizationMenuManagerial().getMenuItemByAlias(menuAlias);
		} catch (AuthenticationException e) {
			throw new TemplateException("当前没有认证用户登录系统。", e, env);
		}

		Writer writer = env.getOut();
		
		if (inv == null) {
			if (debug) {
				html.append("<!-- 别名对应的菜单“").append(menuAlias).append("”不存在，或当前用户没有权限访问 -->");
			}
		} else {
			if (directiveBody != null) {
				env.setVariable(itemAlias, new BeanModel(inv, new BeansWrapper(Configuration.VERSION_2_3_22)));
				directiveBody.render(writer);
			} else {
				String menuTitle = inv.getTitle();
				String menuUrl = inv.getUrl();
				// The href is ctx followed by the item URL; for example, ctx /app and URL
				// /user/list give /app/user/list. ctx must be defined in the current namespace.
				String ctx = env.getCurrentNamespace().get("ctx").toString();
				writer.write(html.toString());
				writer.write("<a href=\"" + ctx + menuUrl + "\">");
				writer.write(menuTitle);
				writer.write("</a>");
			}
		}

		// html is filled only in the debug null-item case, so this writes that HTML comment; in
		// every other path it is empty.
		if (debug) {
			writer.write(html.toString());
		}
		writer.flush();
	}

}
