// Stand-in for the EJB 3 client interceptor that knows whether the bean is in this JVM.
package org.jboss.ejb3.remoting;

import org.jboss.aop.advice.Interceptor;

public class IsLocalInterceptor implements Interceptor {
    private final boolean local;

    public IsLocalInterceptor(boolean local) {
        this.local = local;
    }

    private boolean isLocal() {
        return local;
    }
}
