// Stand-in for the EJB 3 session proxy handler: holds the container name and interceptors, and passes calls to the bean.
package org.jboss.ejb3.proxy.impl.handler.session;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;

public class SessionProxyInvocationHandlerBase implements InvocationHandler {
    private final String containerName;
    private final Interceptor[] interceptors;
    private final Object bean;

    public SessionProxyInvocationHandlerBase(String containerName, Interceptor[] interceptors, Object bean) {
        this.containerName = containerName;
        this.interceptors = interceptors;
        this.bean = bean;
    }

    public String getContainerName() {
        return containerName;
    }

    public Interceptor[] getInterceptors() {
        return interceptors;
    }

    /**
     * Calls the bean by reflection, skipping interceptors; JBoss instead sends calls through them
     * to the container.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
