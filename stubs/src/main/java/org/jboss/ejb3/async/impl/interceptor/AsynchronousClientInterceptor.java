// Stand-in for the EJB 3 client interceptor of asynchronous calls: holds the asynchronous methods.
package org.jboss.ejb3.async.impl.interceptor;

import org.jboss.aop.advice.Interceptor;
import org.jboss.metadata.ejb.spec.AsyncMethodsMetaData;

public class AsynchronousClientInterceptor implements Interceptor {
    private final AsyncMethodsMetaData asyncMethods;

    public AsynchronousClientInterceptor(AsyncMethodsMetaData asyncMethods) {
        this.asyncMethods = asyncMethods;
    }
}
