// Stand-in for the EJB 3 remote session proxy handler: also holds the server URL.
package org.jboss.ejb3.proxy.impl.handler.session;

import org.jboss.aop.advice.Interceptor;

public class SessionRemoteProxyInvocationHandler extends SessionProxyInvocationHandlerBase {
    private final String url;

    public SessionRemoteProxyInvocationHandler(String containerName, Interceptor[] interceptors, Object bean,
            String url) {
        super(containerName, interceptors, bean);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
