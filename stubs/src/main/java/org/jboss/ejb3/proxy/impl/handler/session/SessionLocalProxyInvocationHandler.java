// Stand-in for the EJB 3 local session proxy handler.
package org.jboss.ejb3.proxy.impl.handler.session;

import org.jboss.aop.advice.Interceptor;

public class SessionLocalProxyInvocationHandler extends SessionProxyInvocationHandlerBase {
    public SessionLocalProxyInvocationHandler(String containerName, Interceptor[] interceptors, Object bean) {
        super(containerName, interceptors, bean);
    }
}
