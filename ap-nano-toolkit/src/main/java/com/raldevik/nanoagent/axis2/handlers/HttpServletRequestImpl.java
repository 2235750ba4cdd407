package com.raldevik.nanoagent.axis2.handlers;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The servlet request details a probe copies from its bootstrap context: the Authorization
 * header, the remote address and the method. Everything else answers as an empty request does
 * (null, false, zero or an empty enumeration).
 */
public class HttpServletRequestImpl extends HttpServletRequestWrapper {
    private static final HttpServletRequest EMPTY = (HttpServletRequest) Proxy.newProxyInstance(
            HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return Boolean.FALSE;
                if (type == int.class) return 0;
                if (type == long.class) return 0L;
                if (type == Enumeration.class) return Collections.emptyEnumeration();
                return null;
            });

    private String headerAuthorization;
    private String remoteAddr;
    private String method;

    public HttpServletRequestImpl() {
        super(EMPTY);
    }

    public void setHeaderAuthorization(String headerAuthorization) { this.headerAuthorization = headerAuthorization; }

    public void setRemoteAddr(String remoteAddr) { this.remoteAddr = remoteAddr; }

    public void setMethod(String method) { this.method = method; }

    public String getHeader(String name) {
        return "Authorization".equalsIgnoreCase(name) ? headerAuthorization : null;
    }

    public String getRemoteAddr() { return remoteAddr; }

    public String getMethod() { return method; }
}
