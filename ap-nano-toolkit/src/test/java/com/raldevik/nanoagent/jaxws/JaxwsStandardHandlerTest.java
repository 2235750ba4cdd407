package com.raldevik.nanoagent.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.jaxws.websphere.handlers.JaxWsHandler;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The side a JAX-WS handler is on, the address it reports and the WSDL it names. */
public class JaxwsStandardHandlerTest {

    /** A runtime's message context: its properties. */
    static class Context extends HashMap<String, Object> implements MessageContext {
        private final Map<String, Scope> scopes = new HashMap<String, Scope>();

        public void setScope(String name, Scope scope) {
            scopes.put(name, scope);
        }

        public Scope getScope(String name) {
            return scopes.get(name);
        }
    }

    @Test
    public void callSideIsWhereTheProxysEndpointAddressIsSet() {
        JaxwsStandardHandler handler = new JaxWsHandler();
        Context client = new Context();
        client.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "http://host/shop");
        Context server = new Context();

        assertTrue(handler.isCallSideHandler(client));
        assertFalse(handler.isCallSideHandler(server));
        assertEquals("http://host/shop", new JaxwsMessageContext(client, true).getEndpointAddress());
        assertNull(new JaxwsMessageContext(server, false).getEndpointAddress());
    }

    @Test
    public void wsdlIsTheEndpointAddressWithWsdl() {
        IRequestMessage request = (IRequestMessage) Proxy.newProxyInstance(IRequestMessage.class.getClassLoader(),
                new Class<?>[] {IRequestMessage.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getRequestPath".equals(method.getName()) ? "http://host/shop" : null;
                    }
                });
        assertEquals("http://host/shop?wsdl", new JaxWsHandler().getWsdlURL(request, new Context()));
    }

    @Test
    public void serverAddressIsTheUrlOfTheJdkServersExchange() throws Exception {
        final String[] address = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/shop", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                Context context = new Context();
                context.put(JaxwsMessageContext.HTTP_EXCHANGE, exchange);
                address[0] = new JaxwsMessageContext(context, false).getEndpointAddress();
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/shop/ShopService?x=1").openConnection();
            assertEquals(204, connection.getResponseCode());
            assertEquals(base + "/shop/ShopService", address[0]);
        } finally {
            server.stop(0);
        }
    }
}
