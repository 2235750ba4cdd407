package example;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One HTTP exchange as the example's server holds it: the request read from the command line
 * (method, URI whose first segment is the context root, parameters name=value), the response the
 * application writes, and the async context of a request that went asynchronous.
 */
final class ServletsHttp {

    static final String HOST = "localhost";
    static final int PORT = 8080;

    final String method;
    final String uri;
    final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
    final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
    final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
    String remoteUser;
    int status = HttpServletResponse.SC_OK;
    final StringWriter body = new StringWriter();

    final HttpServletRequest request;
    final HttpServletResponse response;
    private AsyncContext async;
    private final List<AsyncListener> listeners = new ArrayList<AsyncListener>();
    private final CountDownLatch completed = new CountDownLatch(1);

    ServletsHttp(String method, String uri, String[] parameters) {
        this.method = method;
        this.uri = uri;
        for (String parameter : parameters) {
            int eq = parameter.indexOf('=');
            this.parameters.put(parameter.substring(0, eq), new String[] {parameter.substring(eq + 1)});
        }
        requestHeaders.put("User-Agent", "example");
        request = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return request(m.getName(), args);
            }
        });
        response = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return response(m.getName(), args);
            }
        });
    }

    String contextPath() {
        int slash = uri.indexOf('/', 1);
        return slash < 0 ? uri : uri.substring(0, slash);
    }

    private Object request(String name, Object[] args) {
        if (name.equals("getMethod")) {
            return method;
        } else if (name.equals("getScheme")) {
            return "http";
        } else if (name.equals("getLocalName") || name.equals("getServerName")) {
            return HOST;
        } else if (name.equals("getLocalPort") || name.equals("getServerPort")) {
            return PORT;
        } else if (name.equals("getContextPath")) {
            return contextPath();
        } else if (name.equals("getRequestURI")) {
            return uri;
        } else if (name.equals("getRequestURL")) {
            return new StringBuffer("http://" + HOST + ":" + PORT + uri);
        } else if (name.equals("getServletPath")) {
            return uri.substring(contextPath().length());
        } else if (name.equals("getRemoteUser")) {
            return remoteUser;
        } else if (name.equals("getRemoteAddr")) {
            return "127.0.0.1";
        } else if (name.equals("getProtocol")) {
            return "HTTP/1.1";
        } else if (name.equals("getContentLength")) {
            return -1;
        } else if (name.equals("getParameter")) {
            String[] values = parameters.get(args[0]);
            return values == null ? null : values[0];
        } else if (name.equals("getParameterMap")) {
            return parameters;
        } else if (name.equals("getParameterNames")) {
            return Collections.enumeration(parameters.keySet());
        } else if (name.equals("getHeader")) {
            return requestHeaders.get(args[0]);
        } else if (name.equals("getHeaderNames")) {
            return Collections.enumeration(requestHeaders.keySet());
        } else if (name.equals("getAttributeNames")) {
            return Collections.enumeration(Collections.<String>emptyList());
        } else if (name.equals("isAsyncSupported")) {
            return true;
        } else if (name.equals("startAsync")) {
            return startAsync();
        } else if (name.equals("getAsyncContext")) {
            return async;
        }
        return name.startsWith("is") ? Boolean.FALSE : null;
    }

    private Object response(String name, Object[] args) {
        if (name.equals("setStatus") || name.equals("sendError")) {
            status = (Integer) args[0];
        } else if (name.equals("getStatus")) {
            return status;
        } else if (name.equals("setHeader") || name.equals("addHeader") || name.equals("setContentType")) {
            responseHeaders.put(args.length == 1 ? "Content-Type" : (String) args[0], (String) args[args.length - 1]);
        } else if (name.equals("getHeader")) {
            return responseHeaders.get(args[0]);
        } else if (name.equals("containsHeader")) {
            return responseHeaders.containsKey(args[0]);
        } else if (name.equals("getCharacterEncoding")) {
            return "UTF-8";
        } else if (name.equals("getLocale")) {
            return Locale.US;
        } else if (name.equals("getWriter")) {
            return new PrintWriter(body, true);
        } else if (name.startsWith("is")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** The container's async context: start runs a worker, complete and an error tell the listeners. */
    private AsyncContext startAsync() {
        async = (AsyncContext) proxy(AsyncContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                String name = m.getName();
                if (name.equals("getRequest")) {
                    return request;
                } else if (name.equals("getResponse")) {
                    return response;
                } else if (name.equals("addListener")) {
                    listeners.add((AsyncListener) args[0]);
                } else if (name.equals("start")) {
                    worker((Runnable) args[0]);
                } else if (name.equals("complete")) {
                    for (AsyncListener listener : listeners) {
                        listener.onComplete(new AsyncEvent(async));
                    }
                    completed.countDown();
                }
                return null;
            }
        });
        return async;
    }

    private void worker(final Runnable work) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    System.out.println("async-worker: " + e);
                    try {
                        for (AsyncListener listener : listeners) {
                            listener.onError(new AsyncEvent(async, e));
                        }
                    } catch (Exception listenerFailure) {
                        listenerFailure.printStackTrace();
                    }
                    async.complete();
                }
            }
        }, "async-worker").start();
    }

    /** Waits until an async request is complete; a request that stayed synchronous is complete already. */
    void awaitCompletion() throws InterruptedException {
        if (async != null) {
            completed.await();
        }
    }

    /** A proxy of the interface; equals, hashCode and toString are those of the proxy object itself. */
    private static Object proxy(final Class<?> type, final InvocationHandler handler) {
        return Proxy.newProxyInstance(ServletsHttp.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getDeclaringClass() != Object.class) {
                    return handler.invoke(proxy, m, args);
                } else if (m.getName().equals("equals")) {
                    return proxy == args[0];
                }
                return m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
        });
    }
}
