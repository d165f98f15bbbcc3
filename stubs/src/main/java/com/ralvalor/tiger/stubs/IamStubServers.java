/*
 * Stand-in: small local servers for 006_iam's WEBPOST and WEBSERVICE interfaces, on 127.0.0.1 only.
 * - /echo: a JDK HTTP server that replies "received[<content type>]?<query>:<request body>", or nothing to an empty body;
 *   the reply is in UTF-8, or in the charset that a query "charset=<name>" names.
 * - /services/GreetingService: GreetingService published by Axis 1.4's AxisServlet (WSDL at ?wsdl).
 */
package com.ralvalor.tiger.stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-in servers; the ports are chosen free when 0.
 */
public final class IamStubServers {

    private HttpServer echo;

    private Server soap;

    /** Starts both servers; returns this. */
    public IamStubServers start(int echoPort, int soapPort) throws Exception {
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", echoPort), 0);
        echo.createContext("/echo", IamStubServers::echo);
        echo.start();

        soap = new Server();
        ServerConnector connector = new ServerConnector(soap);
        connector.setHost("127.0.0.1");
        connector.setPort(soapPort);
        soap.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        final AxisServer engine;
        try (InputStream wsdd = IamStubServers.class.getResourceAsStream("server-config.wsdd")) {
            engine = new AxisServer(new FileProvider(wsdd));
        }
        context.addServlet(new ServletHolder(new AxisServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            public AxisServer getEngine() {
                return engine;
            }
        }), "/services/*");
        soap.setHandler(context);
        soap.start();
        return this;
    }

    private static void echo(HttpExchange exchange) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Charset charset = query != null && query.startsWith("charset=") ? Charset.forName(query.substring(8)) : StandardCharsets.UTF_8;
        byte[] reply = body.size() == 0 ? new byte[0] : ("received[" + exchange.getRequestHeaders().getFirst("Content-Type") + "]"
                + (query == null ? "" : "?" + query) + ":" + body.toString("UTF-8")).getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset.name());
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The WEBPOST endpoint's url. */
    public String echoUrl() {
        return "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
    }

    /** The WEBSERVICE's WSDL url. */
    public String wsdlUrl() {
        return "http://127.0.0.1:" + ((ServerConnector) soap.getConnectors()[0]).getLocalPort()
                + "/services/GreetingService?wsdl";
    }

    public void stop() throws Exception {
        echo.stop(0);
        soap.stop();
    }

    /** Starts the servers on the given ports (default 18081 and 18082) and keeps them running. */
    public static void main(String[] args) throws Exception {
        IamStubServers servers = new IamStubServers().start(args.length > 0 ? Integer.parseInt(args[0]) : 18081,
                args.length > 1 ? Integer.parseInt(args[1]) : 18082);
        System.out.println("WEBPOST endpoint: " + servers.echoUrl());
        System.out.println("WEBSERVICE WSDL: " + servers.wsdlUrl());
    }
}
