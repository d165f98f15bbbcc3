package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Login, url rights and the page frame (MainAction) through web.xml's Security and Struts wiring. */
public class FrameTest {

    @Test
    public void loginWrongPasswordAndLogout() throws Exception {
        WebClient browser = new WebClient();
        browser.get("/index.html");
        assertEquals(302, browser.status);
        assertTrue(browser.location.endsWith("/login.html"));
        assertFalse(browser.login("admin", "wrong"));
        assertTrue(browser.location.endsWith("/login.html?error"));
        assertTrue(browser.login("admin", "admin"));
        browser.get("/index.html");
        assertEquals(200, browser.status);
        assertTrue(browser.body.contains("main_desktop.action"));
        browser.get("/logout");
        browser.get("/security/main_top.action");
        assertEquals(302, browser.status);
    }

    @Test
    public void topShowsTheOperator() throws Exception {
        WebClient browser = new WebClient();
        assertTrue(browser.login("admin", "admin"));
        browser.get("/security/main_top.action");
        assertEquals(200, browser.status);
        assertTrue(browser.body, browser.body.contains("系统管理员"));
        assertTrue(browser.body.contains("今天是"));
        assertTrue(browser.body.contains("id=\"admin\""));
        browser.get("/security/main_desktop.action");
        assertEquals(200, browser.status);
        assertTrue(browser.body, browser.body.contains("ROLE_ADMIN"));
        assertTrue(browser.body.contains("（admin）"));
    }
}
