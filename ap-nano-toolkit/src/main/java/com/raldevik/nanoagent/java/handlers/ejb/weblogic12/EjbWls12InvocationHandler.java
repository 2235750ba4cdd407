package com.raldevik.nanoagent.java.handlers.ejb.weblogic12;

import com.raldevik.nanoagent.java.handlers.ejb.EjbInvocationHandler;

/**
 * Handles the EJB calls of WebLogic 12, reported where the container calls the bean.
 */
public class EjbWls12InvocationHandler extends EjbInvocationHandler {

    /**
     * The only ctor - loaded by name by the actions of this server.
     */
    public EjbWls12InvocationHandler() {
        super();
    }
}
