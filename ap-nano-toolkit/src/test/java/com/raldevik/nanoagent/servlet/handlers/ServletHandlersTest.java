package com.raldevik.nanoagent.servlet.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.servlet.handlers.servlet30.Servlet3Handler;
import com.raldevik.nanoagent.servlet.messages.GenericServletMessageContext;
import com.raldevik.nanoagent.servlet.messages.ServletMessageContext;

/** The names a request is reported under, and the hand-off of an async request to its listener. */
public class ServletHandlersTest {

    @Test
    public void serviceIsTheContextRootAndOperationTheRestOfThePath() {
        ServletMessageContext context = context("/shop", "/shop/orders/list", 200);
        assertEquals("/orders/list", context.getRawOperationName());
        assertEquals("orders_list", ServletHandlerBase.makeValidXmlName(context.getRawOperationName(), true));
        assertEquals("shop", ServletHandlerBase.makeValidXmlName(context.getRawServiceName(), true));
    }

    @Test
    public void servletReturningAfterStartAsyncLeavesTheResponseToTheListener() {
        ServletMessageContext context = context("/shop", "/shop/orders/list", 200);
        InvocationInfo info = asyncRequest(context);
        new Servlet3Handler().handleResponse(info, null);
        assertNull(info.get("CALLER_SET"));
        assertNull(context.getResponseCode());
    }

    @Test
    public void listenerReportsTheCompletedRequestWithItsStatus() {
        ServletMessageContext context = context("/shop", "/shop/orders/list", 503);
        InvocationInfo info = asyncRequest(context);
        info.put("SERVLET_RESPONSE_ASYNC_MODE", Boolean.TRUE);
        new Servlet3Handler().handleResponse(info, null);
        assertEquals(Integer.valueOf(503), context.getResponseCode());
        assertTrue(context.isFaultDetected());
    }

    private static InvocationInfo asyncRequest(ServletMessageContext context) {
        InvocationInfo info = new InvocationInfo(null, null, null, null, "SERVER");
        info.put("SERVLET_MESSAGE_CONTEXT", context);
        info.put("SERVLET_ENTER_ASYNC_MODE", Boolean.TRUE);
        info.put("CALLER_SET", Boolean.TRUE);
        return info;
    }

    private static ServletMessageContext context(final String contextPath, final String uri, final int status) {
        InvocationHandler http = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                return name.equals("getContextPath") ? contextPath : name.equals("getRequestURI") ? uri
                        : name.equals("getStatus") ? (Object) status : null;
            }
        };
        ClassLoader loader = ServletHandlersTest.class.getClassLoader();
        return new GenericServletMessageContext(null, null,
                (HttpServletRequest) Proxy.newProxyInstance(loader, new Class<?>[] {HttpServletRequest.class}, http),
                (HttpServletResponse) Proxy.newProxyInstance(loader, new Class<?>[] {HttpServletResponse.class}, http),
                null, null, "url");
    }
}
