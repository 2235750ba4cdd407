/*
 * Shared base for server-side JAX-RS around actions. It supplies the common logger and handler
 * from `JaxrsCommonInfo`. It also routes the creation, lookup and removal of per-invocation info
 * to `JaxrsInvocationInfoMgr`, so subclasses share one place to keep that info.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsCommonInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfoMgr;

import java.util.logging.Logger;

public abstract class JaxrsServerAroundActionBase extends BTMAroundAction implements JaxrsCommonInfo {

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    public InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

    /**
     * Returns the existing info if there is one, else a new one, so several actions in one request
     * can add to the same record.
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
