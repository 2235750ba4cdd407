// Stand-in for the EJB 3 asynchronous-call helper: whether a method is among the asynchronous ones.
package org.jboss.ejb3.async.spi;

import java.lang.reflect.Method;

import org.jboss.metadata.ejb.spec.AsyncMethodsMetaData;

public class AsyncUtil {
    public static boolean methodIsAsynchronous(Method method, AsyncMethodsMetaData asyncMethods) {
        return asyncMethods != null && asyncMethods.contains(method);
    }
}
