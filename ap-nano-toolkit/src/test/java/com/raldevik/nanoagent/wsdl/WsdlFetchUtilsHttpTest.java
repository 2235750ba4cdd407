package com.raldevik.nanoagent.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WsdlFetchUtilsHttpTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/old", x -> {
            x.getResponseHeaders().add("Location", "/new?wsdl");
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        server.createContext("/new", x -> {
            byte[] body = "<definitions/>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void redirectedWsdlIsFetchedAndItsFinalLocationReported() throws Exception {
        String[] redirected = new String[1];
        assertEquals("<definitions/>", WsdlFetchUtils.getWsdlFromHttpClient(base + "/old", null, redirected));
        assertEquals(base + "/new?wsdl", redirected[0]);
    }

    @Test
    public void missingWsdlIsAFetchError() {
        try {
            WsdlFetchUtils.getWsdlFromHttpClient(base + "/none", null);
            fail("a 404 must not give a WSDL");
        } catch (WSDLFetchException expected) {
        }
    }
}
