package com.raldevik.nanoagent.java.handlers.ejb.weblogic;

import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the EJB calls of WebLogic 9 and later: the client stub's call, whose address the action
 * read from the stub's JVM id, and the call of the generated bean wrapper.
 */
public class EjbWls9InvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the actions of this server.
     */
    public EjbWls9InvocationHandler() {
        super();
    }
}
