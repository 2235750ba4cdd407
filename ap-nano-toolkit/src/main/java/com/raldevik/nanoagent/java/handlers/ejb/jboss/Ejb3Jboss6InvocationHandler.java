package com.raldevik.nanoagent.java.handlers.ejb.jboss;

import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the EJB 3 calls of JBoss: the session proxy's call, whose address the action read from
 * the proxy's URL, and the container's invocation.
 */
public class Ejb3Jboss6InvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the actions of this server.
     */
    public Ejb3Jboss6InvocationHandler() {
        super();
    }
}
