package com.raldevik.nanoagent.java.handlers.ejb.websphere;

import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the EJB calls of WebSphere 7: the CORBA client stub's call, whose IIOP address the
 * action read from the stub's IOR profile, and the call of the container's wrapper.
 */
public class EjbWas7InvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the actions of this server.
     */
    public EjbWas7InvocationHandler() {
        super();
    }
}
