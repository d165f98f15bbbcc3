/*
 * Struts 2 action base that reaches the current request and response through ServletActionContext,
 * so its methods work only while an action is handling a request. It provides parameter parsing,
 * request attributes, and writers for text, JSON and FreeMarker HTML responses.
 */
package com.ralvalor.tiger.core.web.action;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.views.freemarker.FreemarkerManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.opensymphony.xwork2.ActionContext;

import freemarker.template.Template;

/**
 * Struts2的Action基类：请求参数、请求属性及ajax输出
 */
public abstract class BaseAction implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SUCCESS = "success";

	/**
	 * Transient, so serializing the action leaves the logger out.
	 */
	protected transient Logger log = LoggerFactory.getLogger(getClass());

	public HttpServletRequest getRequest() {
		return ServletActionContext.getRequest();
	}

	public HttpServletResponse getResponse() {
		return ServletActionContext.getResponse();
	}

	public String getParameter(String name) {
		return getRequest().getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return getRequest().getParameterValues(name);
	}

	/**
	 * 按ISO-8859-1收到的GET参数重新以UTF-8解码
	 */
	public String getParameterUTF8(String name) throws UnsupportedEncodingException {
		String value = getParameter(name);
		// The container decoded the GET bytes as ISO-8859-1. Encoding back to ISO-8859-1 restores
		// the raw bytes, which are then decoded as UTF-8. A request already marked as UTF-8 is
		// left alone.
		if (value != null && "GET".equalsIgnoreCase(getRequest().getMethod())
				&& !"UTF-8".equalsIgnoreCase(getRequest().getCharacterEncoding())) {
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		}
		return value;
	}

	/**
	 * 整数参数，没有或为空时为null
	 */
	public Integer getIntParameter(String name) {
		String value = getParameter(name);
		// Blank means null; " 5 " gives 5, and text such as "abc" throws NumberFormatException.
		return StringUtils.isBlank(value) ? null : Integer.valueOf(value.trim());
	}

	/**
	 * 长整数参数，没有或为空时为null
	 */
	public Long getLongParameter(String name) {
		String value = getParameter(name);
		return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
	}

	public void setAttribute(String name, Object value) {
		getRequest().setAttribute(name, value);
	}

	private void write(String contentType, String text) throws IOException {
		HttpServletResponse response = getResponse();
		// The encoding is set before getWriter is called, because a servlet writer keeps the
		// encoding it was created with. The writer is flushed but left open for the container.
		response.setCharacterEncoding("UTF-8");
		response.setContentType(contentType);
		PrintWriter writer = response.getWriter();
		writer.write(text);
		writer.flush();
	}

	/**
	 * 输出文本：success、error或“ajax:”加给用户的提示
	 */
	public void ajaxOutPutText(String text) throws IOException {
		write("text/plain;charset=UTF-8", text);
	}

	/**
	 * 输出已序列化的JSON
	 */
	public void ajaxOutPutJson(String json) throws IOException {
		write("application/json;charset=UTF-8", json);
	}

	/**
	 * 用FreeMarker模板（classpath的/template/...）生成HTML片段并输出
	 */
	public void processTemplate(String templatePath, Map<String, Object> data) throws Exception {
		// The configuration comes from the FreemarkerManager registered with Struts, so any shared
		// variables it defines are visible to the template.
		FreemarkerManager freemarkerManager = ActionContext.getContext().getInstance(FreemarkerManager.class);
		Template template = freemarkerManager.getConfiguration(ServletActionContext.getServletContext())
				.getTemplate(templatePath);
		HttpServletResponse response = getResponse();
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		template.process(data, writer);
		writer.flush();
	}
}
