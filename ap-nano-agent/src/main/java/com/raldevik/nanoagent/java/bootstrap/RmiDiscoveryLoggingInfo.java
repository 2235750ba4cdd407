package com.raldevik.nanoagent.java.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.DiscoveryLoggingHandler;

import java.util.logging.Logger;

/**
 * This interface holds invocation handler and logger for 
 * RMI discovery logging
 */
public interface RmiDiscoveryLoggingInfo {

    /* Invocation handler instance for RMI discovery logging */
    public static DiscoveryLoggingHandler HANDLER = 
        (DiscoveryLoggingHandler) ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.java.handlers.RmiDiscoveryLoggingHandler");

    /* Logger instance for RMI discovery logging */
    public static Logger LOGGER = HANDLER.getActionLogger();
}
