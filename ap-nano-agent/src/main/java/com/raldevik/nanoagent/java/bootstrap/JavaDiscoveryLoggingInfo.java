/*
 * Obtains the discovery logging handler by class name and exposes it with its action logger.
 */
package com.raldevik.nanoagent.java.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.DiscoveryLoggingHandler;

import java.util.logging.Logger;

public interface JavaDiscoveryLoggingInfo {

    /**
     * The cast throws ClassCastException if the acquired handler is not a DiscoveryLoggingHandler.
     */
    public static DiscoveryLoggingHandler HANDLER = 
        (DiscoveryLoggingHandler) ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.java.handlers.JavaDiscoveryLoggingHandler");

    public static Logger LOGGER = HANDLER.getActionLogger();
}
