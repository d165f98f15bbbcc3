/*
 * Renders a user extension form field chosen by the type argument. With a nested body, the body is
 * rendered as is. Otherwise the type selects an ExtField from ExtFieldHelper's registry, and the
 * whole argument map is passed to it to build the HTML that is written out.
 */
package com.ralvalor.tiger.security.web.tag;

import com.ralvalor.tiger.security.web.tag.extfiled.ExtField;
import com.ralvalor.tiger.security.web.tag.extfiled.ExtFieldHelper;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * 用户扩展字段标签
 */
public class UserModelExtField implements TemplateDirectiveModel {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void execute(Environment env, Map params, TemplateModel[] model,
			TemplateDirectiveBody directiveBody) throws TemplateException, IOException {
		final Writer writer = env.getOut();
		if (directiveBody != null) {
			directiveBody.render(writer);
		} else {
			// type is required only when there is no body, and an unregistered type also fails
			// with a TemplateException.
			if (!params.containsKey("type")) {
				throw new TemplateException("参数'type'必须存在", env);
			}
			SimpleScalar type = (SimpleScalar) params.get("type");
			ExtField extField = ExtFieldHelper.getExtField(type.getAsString());
			if (extField == null) {
				throw new TemplateException("扩展字段类型\"" + type + "\"不存在", env);
			}
			String html = extField.getHtml(env, params);
			writer.write(html);
		}
		writer.flush();
	}

}
