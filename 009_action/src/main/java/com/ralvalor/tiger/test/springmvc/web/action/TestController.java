/*
 * Two request handlers read the "name" request parameter, format it through the injected greeting
 * bean, and store the result under "message" in the model before returning the "test/test" view
 * name. The first handler also prefixes the current time in epoch milliseconds.
 */
package com.ralvalor.tiger.test.springmvc.web.action;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class TestController {
    @Autowired
    private TestAutowareBean testAutowareBean;

    /**
     * 测试页（带时间戳）
     * @param model 模型
     * @return 视图
     */
    @RequestMapping(value = "/test/index.do")
    public String test(HttpServletRequest request, ModelMap model) {
        // getParameter returns null when "name" is absent, so the message then reads
        // "hello,null!".
        String name = request.getParameter("name");
        model.put("message", System.currentTimeMillis() + " " + testAutowareBean.hello(name));
        return "test/test";
    }

    /**
     * 测试页
     * @param model 模型
     * @return 视图
     */
    @RequestMapping(value = "/test/index2.do")
    public String test2(HttpServletRequest request, ModelMap model) {
        String name = request.getParameter("name");
        model.put("message", testAutowareBean.hello(name));
        return "test/test";
    }
}
