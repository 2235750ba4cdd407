/*
 * Binds the shared RMI discovery logging action to JBoss: the nested action keeps the parent's
 * behaviour and overrides only the logger and the invocation handler, so that the JBoss ones are
 * used.
 */
package com.raldevik.nanoagent.java.wldf.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.java.bootstrap.rmi.jboss.RmiJBossDiscoveryLoggingInfo;
import com.raldevik.nanoagent.java.wldf.RmiDiscoveryLogging;

import java.util.logging.Logger;

/**
 * The Class RmiJBossDiscoveryLogging.
 *
 */
public class RmiJBossDiscoveryLogging {

    public static class LogDiscovery extends RmiDiscoveryLogging.LogDiscovery
            implements RmiJBossDiscoveryLoggingInfo {

        @Override
        public Logger getLogger() {
            return LOGGER_JBOSS;
        }

        @Override
        protected InvocationHandler getInvocationHandler() {
            return HANDLER_JBOSS;
        }

    }

}
