// Stand-in for the JBoss EJB 2 client invoker over remoting: holds the locator of the server's connector.
package org.jboss.invocation.unified.interfaces;

import org.jboss.invocation.Invoker;
import org.jboss.remoting.InvokerLocator;

public class UnifiedInvokerProxy implements Invoker {
    private final InvokerLocator locator;

    public UnifiedInvokerProxy(InvokerLocator locator) {
        this.locator = locator;
    }
}
