/*
 * Base class for the single-hook JAX-RS server actions. It supplies LOGGER and HANDLER from
 * JaxrsCommonInfo, and routes every access to the invocation info through JaxrsInvocationInfoMgr
 * so that all actions of a request share one object.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsCommonInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfoMgr;

import java.util.logging.Logger;

public abstract class JaxrsServerStatelessActionBase extends BTMStatelessAction implements JaxrsCommonInfo {
    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

    /**
     * Returns the shared info, creating it when it is absent; callers use invocationInfoExists
     * first when creation is unwanted.
     */
    protected JaxrsInvocationInfo getOrCreateInvocationInfo() {
        return JaxrsInvocationInfoMgr.getOrCreateInvocationInfo();
    }

    protected boolean invocationInfoExists() {
        return JaxrsInvocationInfoMgr.invocationInfoExists();
    }

    protected void removeInvocationInfo() {
        JaxrsInvocationInfoMgr.removeInvocationInfo();
    }
}
