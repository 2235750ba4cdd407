// Stand-in for the application server's business-interface proxy handler: forwards calls to the EJB object it holds.
package weblogic.ejb.container.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteBusinessIntfProxy implements InvocationHandler {
    private final Object ejbObject;

    public RemoteBusinessIntfProxy(Object ejbObject) {
        this.ejbObject = ejbObject;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(ejbObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
