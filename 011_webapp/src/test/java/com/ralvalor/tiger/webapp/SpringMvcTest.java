package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 009_action's controllers through web.xml's DispatcherServlet and the FreeMarker view. */
public class SpringMvcTest {

    private static String body(String path) throws Exception {
        WebClient client = new WebClient();
        client.get(path);
        assertEquals(path, 200, client.status);
        return client.body;
    }

    @Test
    public void indexStampsTheGreeting() throws Exception {
        assertTrue(body("/test/index.do?name=bob").matches("(?s).*<body>\\d{13} hello,bob!</body>.*"));
        assertTrue(body("/test/index.do").matches("(?s).*<body>\\d{13} hello,null!</body>.*"));
    }

    @Test
    public void index2GreetsWithoutStamp() throws Exception {
        assertTrue(body("/test/index2.do?name=bob").contains("<body>hello,bob!</body>"));
    }

    @Test
    public void prototypeControllerServesBothPages() throws Exception {
        assertTrue(body("/test2/index.do?name=bob").matches("(?s).*<body>\\d{13} hello,bob!</body>.*"));
        assertTrue(body("/test2/index2.do?name=bob").contains("<body>hello,bob!</body>"));
    }
}
