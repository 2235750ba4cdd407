/*
 * Abstract base for the WebSphere 7 EJB actions that supplies the handler and logger from
 * EjbWas7CommonInfo. The subclasses shown add the detection mode, the business interface lookup
 * and the service naming.
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere7;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.ejb.websphere7.EjbWas7CommonInfo;
import com.raldevik.nanoagent.java.wldf.ejb.BaseEjbAction;

import java.util.logging.Logger;

/**
 * Base class for <code>WebSphere 7</code> EJB actions.
 * 
 */
public abstract class EjbWas7Action extends BaseEjbAction implements EjbWas7CommonInfo {

    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }

}
