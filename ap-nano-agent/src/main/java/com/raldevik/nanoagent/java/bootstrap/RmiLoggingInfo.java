/*
 * Obtains the RMI invocation handler by class name once, when this interface is initialized, and
 * exposes its action logger.
 */
package com.raldevik.nanoagent.java.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface RmiLoggingInfo {
    
    /** 
     * Tag names  
     */
    public static final String TARGET = "target";

    public static InvocationHandler HANDLER = 
        ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.java.handlers.RmiInvocationHandler");
    
    /**
     * Initialized after HANDLER, because interface fields are initialized in textual order.
     */
    public static Logger LOGGER = HANDLER.getActionLogger();
}
