/*
 * Holds the JBoss RMI discovery logging handler, fetched by class name and cast to
 * DiscoveryLoggingHandler, and its logger. The cast fails at interface initialization if the
 * fetched object is not a DiscoveryLoggingHandler.
 */
package com.raldevik.nanoagent.java.bootstrap.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.DiscoveryLoggingHandler;

import java.util.logging.Logger;

public interface RmiJBossDiscoveryLoggingInfo {
	/**
	 * Discovery logging handler.
	 */
	public static final DiscoveryLoggingHandler HANDLER_JBOSS =
		(DiscoveryLoggingHandler) ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.rmi.jboss.RmiJBossDiscoveryLoggingHandler");
	
	public static final Logger LOGGER_JBOSS = HANDLER_JBOSS.getActionLogger();
}
