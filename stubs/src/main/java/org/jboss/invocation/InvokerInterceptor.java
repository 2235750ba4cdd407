// Stand-in for the JBoss EJB 2 client interceptor that hands calls to the invoker: knows whether the bean is in this JVM.
package org.jboss.invocation;

import org.jboss.proxy.Interceptor;

public class InvokerInterceptor extends Interceptor {
    private final boolean local;

    public InvokerInterceptor(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }
}
