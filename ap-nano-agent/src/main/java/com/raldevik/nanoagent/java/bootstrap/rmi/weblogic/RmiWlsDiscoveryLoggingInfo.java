/*
 * Holds the WebLogic RMI discovery logging handler, fetched by class name and cast to
 * DiscoveryLoggingHandler, plus the logger taken from it once HANDLER is set.
 */
package com.raldevik.nanoagent.java.bootstrap.rmi.weblogic;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.DiscoveryLoggingHandler;

import java.util.logging.Logger;

public interface RmiWlsDiscoveryLoggingInfo {
	public static final DiscoveryLoggingHandler HANDLER =
		(DiscoveryLoggingHandler) ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.java.handlers.rmi.weblogic.RmiWlsDiscoveryLoggingHandler");
	
	public static final Logger LOGGER = HANDLER.getActionLogger();
}
