/*
 * JBoss RMI invocation logging supplies the JBoss handler and logger to the shared
 * invocation-logging action.
 */
package com.raldevik.nanoagent.java.wldf.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.rmi.jboss.RmiJBossCommonInfo;
import com.raldevik.nanoagent.java.wldf.RmiLogging;

import java.util.logging.Logger;

public class RmiJBossLogInvocation extends RmiLogging.LogInvocation implements RmiJBossCommonInfo {
    @Override
    public InvocationHandler getHandler() {
        return HANDLER_JBOSS;
    }

    @Override
    public Logger getLogger() {
        return LOGGER_JBOSS;
    }

    @Override
    public boolean filter(Object target) {
        // No target is ever filtered here, unlike the JBoss call variant, which drops registry
        // targets.
        return false;
    }

}
