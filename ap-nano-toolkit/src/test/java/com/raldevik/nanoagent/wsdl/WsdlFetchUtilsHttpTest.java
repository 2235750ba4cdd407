package com.raldevik.nanoagent.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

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

    @Test
    public void credentialsGoOnlyToImportsOnTheHostOfTheImportingWsdl() throws Exception {
        Map<String, String> authorizations = new ConcurrentHashMap<>();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve(other, "/a.wsdl", "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\"/>", authorizations);
        other.start();
        serve(server, "/b.xsd", "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>", authorizations);
        String otherBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + other.getAddress().getPort();
        String wsdl = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<import namespace=\"urn:a\" location=\"" + otherBase + "/a.wsdl\"/>"
                + "<types><xsd:schema><xsd:import namespace=\"urn:b\" schemaLocation=\"b.xsd\"/></xsd:schema></types></definitions>";
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) -> "Basic dXNlcjpwdw==");
        try {
            String collection = WsdlFetchUtils.readFullWsdl(wsdl, new URI(base + "/main.wsdl"), request);
            assertTrue(collection, collection.contains(otherBase + "/a.wsdl") && collection.contains(base + "/b.xsd"));
        } finally {
            other.stop(0);
        }
        assertEquals("Basic dXNlcjpwdw==", authorizations.get("/b.xsd"));
        assertEquals("none", authorizations.get("/a.wsdl"));
    }

    private static void serve(HttpServer to, String path, String document, Map<String, String> authorizations) {
        to.createContext(path, x -> {
            String authorization = x.getRequestHeaders().getFirst("Authorization");
            authorizations.put(path, authorization == null ? "none" : authorization);
            byte[] body = document.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
