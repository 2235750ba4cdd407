// Stand-in for the EJB 3 session invocation context: holds the business interface invoked, if one was.
package org.jboss.ejb3.context.base;

public class BaseSessionInvocationContext {
    private final Class invokedBusinessInterface;

    public BaseSessionInvocationContext(Class invokedBusinessInterface) {
        this.invokedBusinessInterface = invokedBusinessInterface;
    }

    public Class getInvokedBusinessInterface() {
        if (invokedBusinessInterface == null) {
            throw new IllegalStateException("not invoked through a business interface");
        }
        return invokedBusinessInterface;
    }
}
