package com.ralvalor.tiger.webapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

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

    /** A bean of the root context. */
    public static <T> T bean(String name, Class<T> type) throws Exception {
        return context().getBean(name, type);
    }

    /** GET or (with a body) POST; the reply's status and text. */
    public static String[] request(String path, String formBody) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        con.setInstanceFollowRedirects(false);
        if (formBody != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(formBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = con.getResponseCode();
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        return new String[] {String.valueOf(status), buf.toString("UTF-8")};
    }
}
