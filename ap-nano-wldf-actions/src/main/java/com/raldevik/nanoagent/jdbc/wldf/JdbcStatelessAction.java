/*
 * Base for JDBC actions that run a single process callback, exposing the shared LOGGER and HANDLER
 * of JdbcCommonInfo through getLogger and getInvocationHandler.
 */
package com.raldevik.nanoagent.jdbc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcCommonInfo;

import java.util.logging.Logger;

public abstract class JdbcStatelessAction extends BTMStatelessAction implements JdbcCommonInfo {
    public Logger getLogger() {
        return LOGGER;
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
