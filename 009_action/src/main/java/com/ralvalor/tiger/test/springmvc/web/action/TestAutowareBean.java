/*
 * Concatenates a greeting around the name; a null name yields "hello,null!".
 */
package com.ralvalor.tiger.test.springmvc.web.action;

public class TestAutowareBean {

    public String hello(String name) {
        return "hello," + name + "!";
    }

}
