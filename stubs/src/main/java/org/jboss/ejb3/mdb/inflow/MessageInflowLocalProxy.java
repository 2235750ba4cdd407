// Stand-in for the EJB 3 message-driven bean proxy handler: holds its container and passes calls to the bean.
package org.jboss.ejb3.mdb.inflow;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jboss.ejb3.EJBContainer;

public class MessageInflowLocalProxy implements InvocationHandler {
    private final EJBContainer container;
    private final Object bean;

    public MessageInflowLocalProxy(EJBContainer container, Object bean) {
        this.container = container;
        this.bean = bean;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
