package com.raldevik.nanoagent.java.handlers.ejb.jboss;

import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the EJB 2 calls of JBoss: the client proxy's interceptor chain, whose address the action
 * read from the invoker's locator, and the container's invocation.
 */
public class EjbJbossInvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the actions of this server.
     */
    public EjbJbossInvocationHandler() {
        super();
    }
}
