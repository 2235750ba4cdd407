package com.raldevik.nanoagent.bpel.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * 
 * Common interface for process methods. Access the appropriate handler.
 * 
 * 
 */
public interface BpelProcessCommonInfo extends BpelCommonInfo {
    
    /**
     * Our {@link InvocationHandler} for process interface methods.
     */
    public static final InvocationHandler PROCESS_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bpel.handlers.BpelProcessHandler");
         
    /**
     * 
     * Action logger acquired from the process {@link InvocationHandler}.
     * 
     */
    public static final Logger LOGGER = PROCESS_HANDLER.getActionLogger();

}
