// Stand-in for the JBoss EJB 2 client proxy's interceptor: holds the next interceptor of the chain.
package org.jboss.proxy;

public class Interceptor {
    private Interceptor nextInterceptor;

    public Interceptor setNext(Interceptor interceptor) {
        nextInterceptor = interceptor;
        return interceptor;
    }

    public Interceptor getNext() {
        return nextInterceptor;
    }
}
