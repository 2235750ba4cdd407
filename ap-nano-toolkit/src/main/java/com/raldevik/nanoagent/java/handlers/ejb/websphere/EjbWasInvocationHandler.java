package com.raldevik.nanoagent.java.handlers.ejb.websphere;

import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the EJB calls of WebSphere 6: the client's call on the bean's remote object and the call
 * of the container's wrapper.
 */
public class EjbWasInvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the actions of this server.
     */
    public EjbWasInvocationHandler() {
        super();
    }
}
