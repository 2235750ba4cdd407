package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandler;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.api.model.AbstractSubResourceLocator;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.server.impl.uri.rules.BaseRule;
import com.sun.jersey.server.impl.uri.rules.RightHandPathRule;
import com.sun.jersey.server.impl.uri.rules.SubLocatorRule;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseWriter;
import com.sun.jersey.spi.container.JavaMethodInvoker;
import com.sun.jersey.spi.container.ResourceMethodCustomInvokerDispatchFactory;
import com.sun.jersey.spi.container.ResourceMethodDispatchAdapter;
import com.sun.jersey.spi.container.ResourceMethodDispatchProvider;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.WebApplicationFactory;
import com.sun.jersey.spi.dispatch.RequestDispatcher;
import com.sun.jersey.spi.monitoring.DispatchingListener;
import com.sun.jersey.spi.monitoring.RequestListener;
import com.sun.jersey.spi.monitoring.ResponseListener;
import com.sun.jersey.spi.uri.rules.UriMatchResultContext;
import com.sun.jersey.spi.uri.rules.UriRule;
import com.sun.jersey.spi.uri.rules.UriRuleContext;
import com.sun.jersey.spi.uri.rules.UriRules;

/**
 * The jaxrs job: Jersey's web application serves the shop's resources as the servlet container
 * would hand it a request (its monitoring listeners, the response writer, the resource methods'
 * invoker and the locators' rules are where the server actions are woven in); with "client", the
 * request comes from the Jersey client inside an observed Java call of the application.
 */
public class ServletsJersey {

    private static final String SERVER = "com.raldevik.nanoagent.jaxrs.weblogic.wldf.JaxrsServerEventAction$";
    private static final String CLIENT = "com.raldevik.nanoagent.jaxrs.weblogic.wldf.JaxrsClientAction$ClientHandleAroundAction";
    private static final URI BASE = URI.create("http://localhost:8080/shop/rest/");

    private static WebApplication application;

    static void run(String[] input) throws Throwable {
        if (input[0].equals("client")) {
            final String[] call = Arrays.copyOfRange(input, 1, input.length);
            final ServletsJersey app = new ServletsJersey();
            Method client = ServletsJersey.class.getMethod("client", String[].class);
            Object result = Woven.around(Example.JAVA_INVOCATION, Woven.execution(client), ServletsJersey.class, app,
                    new Object[] {call}, new Woven.Call() {
                        public Object run() throws Throwable {
                            return app.client(call);
                        }
                    });
            System.out.println("result: " + result);
        } else {
            ServletsHttp http = serve(input[0], input[1], input.length > 2 ? input[2] : null);
            for (Map.Entry<String, String> header : http.responseHeaders.entrySet()) {
                System.out.println(header.getKey() + ": " + header.getValue());
            }
            System.out.println("status " + http.status + ": " + http.body);
        }
    }

    /** The application's call of the shop with the Jersey client: method, path below the base, entity. */
    public String client(String[] call) throws Throwable {
        final Transport transport = new Transport();
        final Client client = new Client(transport);
        transport.client = client;
        ClientRequest.Builder builder = ClientRequest.create();
        if (call.length > 2) {
            builder.type(MediaType.TEXT_PLAIN).entity(call[2]);
        }
        final ClientRequest request = builder.build(BASE.resolve(call[1]), call[0]);
        ClientResponse response = (ClientResponse) Woven.around(CLIENT, Woven.execution(Client.class.getMethod("handle",
                ClientRequest.class)), Client.class, client, new Object[] {request}, new Woven.Call() {
                    public Object run() {
                        return client.handle(request);
                    }
                });
        return response.getStatus() + " " + response.getEntity(String.class);
    }

    /** The servlet container's hand-off of one request to Jersey; the response lands in the exchange. */
    static ServletsHttp serve(String method, String path, String entity) throws Throwable {
        final WebApplication app = application();
        byte[] bytes = entity == null ? new byte[0] : entity.getBytes("UTF-8");
        InBoundHeaders headers = new InBoundHeaders();
        if (entity != null) {
            headers.putSingle("Content-Type", MediaType.TEXT_PLAIN);
            headers.putSingle("Content-Length", String.valueOf(bytes.length));
        }
        final ContainerRequest request = new ContainerRequest(app, method, BASE, BASE.resolve(path), headers,
                new ByteArrayInputStream(bytes));
        ServletsHttp http = new ServletsHttp(method, BASE.resolve(path).getPath(), new String[0]);
        final Writer writer = new Writer(http);
        Method caller = ServletsJersey.class.getDeclaredMethod("serve", String.class, String.class, String.class);
        Woven.around(SERVER + "CleanupAndExceptionCaptureAction", Woven.call(caller, WebApplication.class, "handleRequest",
                ContainerRequest.class, ContainerResponseWriter.class), ServletsJersey.class, app,
                new Object[] {request, writer}, new Woven.Call() {
                    public Object run() throws IOException {
                        app.handleRequest(request, writer);
                        return null;
                    }
                });
        return http;
    }

    private static synchronized WebApplication application() throws ReflectiveOperationException {
        if (application == null) {
            DefaultResourceConfig config = new DefaultResourceConfig(ServletsOrders.class);
            config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
            config.getSingletons().add(new Monitor());
            config.getSingletons().add(new Invoker());
            application = WebApplicationFactory.createWebApplication();
            application.initiate(config);
            weaveLocators(application, ServletsOrders.class);
        }
        return application;
    }

    /**
     * Jersey calls a sub-resource locator from SubLocatorRule's private invokeSubLocator, which no
     * extension point reaches: the application's rules of the resource class are wrapped, and each
     * locator's rule that they match is put inside a Locator, which calls that method by reflection
     * inside its woven execution.
     */
    @SuppressWarnings("unchecked")
    private static void weaveLocators(WebApplication app, Class<?> resource) throws ReflectiveOperationException {
        Method rules = app.getClass().getDeclaredMethod("getUriRules", Class.class);
        rules.setAccessible(true);
        final UriRules<UriRule> original = (UriRules<UriRule>) rules.invoke(app, resource);
        Field map = app.getClass().getDeclaredField("rulesMap");
        map.setAccessible(true);
        final Field inner = RightHandPathRule.class.getDeclaredField("rule");
        inner.setAccessible(true);
        ((Map<Class<?>, UriRules<UriRule>>) map.get(app)).put(resource, new UriRules<UriRule>() {
            public Iterator<UriRule> match(CharSequence path, UriMatchResultContext context) {
                final Iterator<UriRule> matched = original.match(path, context);
                return new Iterator<UriRule>() {
                    public boolean hasNext() {
                        return matched.hasNext();
                    }

                    public UriRule next() {
                        UriRule rule = matched.next();
                        try {
                            if (rule instanceof RightHandPathRule && inner.get(rule) instanceof SubLocatorRule) {
                                inner.set(rule, new Locator((SubLocatorRule) inner.get(rule)));
                            }
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                        return rule;
                    }

                    public void remove() {
                        matched.remove();
                    }
                };
            }
        });
    }

    /** A locator's rule as Jersey's accept runs it, its invokeSubLocator in the woven action. */
    private static class Locator implements UriRule {
        private final SubLocatorRule rule;

        Locator(SubLocatorRule rule) {
            this.rule = rule;
        }

        public boolean accept(CharSequence path, final Object resource, final UriRuleContext context) {
            try {
                Method push = BaseRule.class.getDeclaredMethod("pushMatch", UriRuleContext.class);
                push.setAccessible(true);
                push.invoke(rule, context);
                final Method locate = SubLocatorRule.class.getDeclaredMethod("invokeSubLocator", Object.class,
                        UriRuleContext.class);
                locate.setAccessible(true);
                Object sub = Woven.around(SERVER + "SubResourceLocatorInvokeAction", Woven.execution(locate),
                        SubLocatorRule.class, rule, new Object[] {resource, context}, new Woven.Call() {
                            public Object run() throws Throwable {
                                try {
                                    return locate.invoke(rule, resource, context);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                            }
                        });
                if (sub == null) {
                    return false;
                }
                if (sub instanceof Class) {
                    sub = context.getResource((Class<?>) sub);
                }
                context.pushResource(sub);
                for (Iterator<UriRule> i = context.getRules(sub.getClass()).match(path, context); i.hasNext();) {
                    if (i.next().accept(path, sub, context)) {
                        return true;
                    }
                }
                return false;
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    /**
     * Jersey's dispatch of resource methods through an invoker, which its custom-invoker factory
     * takes: the example's invoker plays the woven call of JavaMethodInvoker.invoke.
     */
    @Provider
    public static class Invoker implements ResourceMethodDispatchAdapter, JavaMethodInvoker {
        @Context
        private ResourceMethodCustomInvokerDispatchFactory factory;

        public ResourceMethodDispatchProvider adapt(ResourceMethodDispatchProvider provider) {
            return new ResourceMethodDispatchProvider() {
                public RequestDispatcher create(AbstractResourceMethod method) {
                    return factory.getDispatcher(method, Invoker.this);
                }
            };
        }

        public Object invoke(final Method method, final Object target, final Object... args)
                throws InvocationTargetException, IllegalAccessException {
            try {
                Method caller = Invoker.class.getMethod("invoke", Method.class, Object.class, Object[].class);
                return Woven.around(SERVER + "SubResourceInvokeAction", Woven.call(caller, JavaMethodInvoker.class,
                        "invoke", Method.class, Object.class, Object[].class), Invoker.class, this,
                        new Object[] {method, target, args}, new Woven.Call() {
                            public Object run() throws Throwable {
                                return method.invoke(target, args);
                            }
                        });
            } catch (InvocationTargetException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    /** Jersey's monitoring listeners; the server actions are woven in before Jersey's calls of them. */
    @Provider
    public static class Monitor implements RequestListener, DispatchingListener, ResponseListener {

        public void onRequest(long id, ContainerRequest request) {
            event("RequestEventAction", RequestListener.class, "onRequest", ContainerRequest.class, id, request);
        }

        public void onResourceMethod(long id, AbstractResourceMethod method) {
            event("ResourceMethodEventAction", DispatchingListener.class, "onResourceMethod", AbstractResourceMethod.class, id,
                    method);
        }

        public void onSubResourceLocator(long id, AbstractSubResourceLocator locator) {
            event("SubResourceLocatorEventAction", DispatchingListener.class, "onSubResourceLocator",
                    AbstractSubResourceLocator.class, id, locator);
        }

        public void onSubResource(long id, Class subResource) {
        }

        public void onError(long id, Throwable error) {
            event("ErrorEventAction", ResponseListener.class, "onError", Throwable.class, id, error);
        }

        public void onResponse(long id, ContainerResponse response) {
            event("ResponseEventAction", ResponseListener.class, "onResponse", ContainerResponse.class, id, response);
        }

        public void onMappedException(long id, Throwable exception, ExceptionMapper mapper) {
        }

        private void event(String action, Class<?> listener, String name, Class<?> type, long id, Object arg) {
            try {
                Method caller = Monitor.class.getMethod(name, long.class, type);
                Woven.process(SERVER + action, Woven.call(caller, listener, name, long.class, type), Monitor.class, this,
                        new Object[] {id, arg}, null);
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    /** The servlet container's writer of Jersey's responses onto its servlet response. */
    public static class Writer implements ContainerResponseWriter {
        private final ServletsHttp http;
        private final HttpServletResponse response;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer(ServletsHttp http) {
            this.http = http;
            this.response = http.response;
        }

        public OutputStream writeStatusAndHeaders(long contentLength, final ContainerResponse containerResponse)
                throws IOException {
            try {
                return (OutputStream) Woven.around(SERVER + "AddHeadToResponse", Woven.execution(Writer.class.getMethod(
                        "writeStatusAndHeaders", long.class, ContainerResponse.class)), Writer.class, this,
                        new Object[] {contentLength, containerResponse}, new Woven.Call() {
                            public Object run() {
                                response.setStatus(containerResponse.getStatus());
                                for (Map.Entry<String, List<Object>> header : containerResponse.getHttpHeaders().entrySet()) {
                                    for (Object value : header.getValue()) {
                                        response.addHeader(header.getKey(), ContainerResponse.getHeaderValue(value));
                                    }
                                }
                                return out;
                            }
                        });
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }

        public void finish() throws IOException {
            http.body.write(out.toString("UTF-8"));
        }
    }

    /** The client's transport: the request goes to the shop's Jersey application in this process. */
    private static class Transport implements ClientHandler {
        Client client;

        public ClientResponse handle(ClientRequest request) {
            try {
                Object entity = request.getEntity();
                ServletsHttp http = serve(request.getMethod(), BASE.relativize(request.getURI()).toString(),
                        entity == null ? null : entity.toString());
                InBoundHeaders headers = new InBoundHeaders();
                for (Map.Entry<String, String> header : http.responseHeaders.entrySet()) {
                    headers.add(header.getKey(), header.getValue());
                }
                return new ClientResponse(http.status, headers, new ByteArrayInputStream(http.body.toString().getBytes("UTF-8")),
                        client.getMessageBodyWorkers());
            } catch (Throwable t) {
                throw new ClientHandlerException(t);
            }
        }
    }
}
