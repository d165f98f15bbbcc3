/*
 * Handles the /test2 paths the same way, but the controller has prototype scope, so the container
 * builds a new instance, with its own field injection, each time one is requested from it.
 */
package com.ralvalor.tiger.test.springmvc.web.action;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Scope("prototype")
public class TestController2 {
    @Autowired
    private TestAutowareBean testAutowareBean;

    /**
     * 测试页（带时间戳）
     * @param model 模型
     * @return 视图
     */
    @RequestMapping(value = "/test2/index.do")
    public String test(HttpServletRequest request, ModelMap model) {
        String name = request.getParameter("name");
        // For name=Bob and a clock reading of 1000 ms, the message is "1000 hello,Bob!".
        model.put("message", System.currentTimeMillis() + " " + testAutowareBean.hello(name));
        return "test/test";
    }

    /**
     * 测试页
     * @param model 模型
     * @return 视图
     */
    @RequestMapping(value = "/test2/index2.do")
    public String test2(HttpServletRequest request, ModelMap model) {
        String name = request.getParameter("name");
        // For name=Bob this gives "hello,Bob!", with no timestamp; both handlers render the same
        // view.
        model.put("message", testAutowareBean.hello(name));
        return "test/test";
    }
}
