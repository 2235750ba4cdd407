package com.raldevik.nanoagent.java.handlers.ejb.weblogic12;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the timeouts of EJB timers of WebLogic 12. The action names the service after the bean
 * class with "Timer" appended, and that name also ends the endpoint path: the timer of bean
 * example.LibraryBean is at ".../EJB/example.LibraryBeanTimer".
 */
public class EjbWls12TimerInvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the timer action.
     */
    public EjbWls12TimerInvocationHandler() {
        super();
    }

    /**
     * The timer's service namespace and name: the bean's package and the timer service name.
     * @param info the relevant info
     * @return the endpoint name
     */
    protected String getEndpointName(InvocationInfo info) {
        return info.serviceNamespace + "." + info.serviceName;
    }
}
