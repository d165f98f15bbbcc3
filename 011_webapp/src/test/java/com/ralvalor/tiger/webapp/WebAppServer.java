package com.ralvalor.tiger.webapp;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.ralvalor.tiger.core.common.IMenuItem;
import com.ralvalor.tiger.plugin.security.menuitem.IMenuitemManager;
import com.ralvalor.tiger.security.entity.MenuItem;
import com.ralvalor.tiger.security.manager.MenuItemManager;

/**
 * Test helper: the program as web.xml declares it, in one Jetty on a free port of 127.0.0.1, shared by all tests.
 */
public final class WebAppServer {

    private static String baseUrl;

    private static WebAppContext webapp;

    private WebAppServer() {
    }

    public static synchronized String baseUrl() throws Exception {
        if (baseUrl == null) {
            System.setProperty("tiger.db.url", "jdbc:h2:mem:tiger;DB_CLOSE_DELAY=-1");
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            webapp = new WebAppContext("src/main/webapp", "/");
            webapp.setParentLoaderPriority(true);
            webapp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webapp);
            server.start();
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
        }
        return baseUrl;
    }

    /** The program's root Spring context. */
    public static ApplicationContext context() throws Exception {
        baseUrl();
        return WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
    }

    /** Stores menus as the menu design does: a folder (when not null) and defined menus under it, with their urls. */
    public static void storeMenus(String folder, String... menuIds) throws Exception {
        Collection<MenuItem> tree = new ArrayList<MenuItem>();
        if (folder != null) {
            MenuItem item = new MenuItem();
            item.setId(folder);
            item.setParent("ROOT");
            item.setTitle(folder);
            tree.add(item);
        }
        for (String menuId : menuIds) {
            IMenuItem definition = bean("iMenuitemManager", IMenuitemManager.class).getIMenuItem(menuId);
            MenuItem item = new MenuItem();
            item.setId(menuId);
            item.setParent(folder == null ? "ROOT" : folder);
            item.setTitle(definition.getTitle());
            item.setUrl(definition.getUrl());
            item.setAlias(definition.getAlias());
            tree.add(item);
        }
        bean("menuItemManager", MenuItemManager.class).saveMenuItemSchema(tree);
    }

    /** A bean of the root context. */
    public static <T> T bean(String name, Class<T> type) throws Exception {
        return context().getBean(name, type);
    }
}
