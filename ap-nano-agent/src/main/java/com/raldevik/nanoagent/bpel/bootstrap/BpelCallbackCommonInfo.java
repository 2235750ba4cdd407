package com.raldevik.nanoagent.bpel.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * 
 * Common interface for callback methods. Access the appropriate handlers.
 *  
 */
public interface BpelCallbackCommonInfo extends BpelCommonInfo {

    /**
     * Our {@link InvocationHandler} for callback interface methods.
     */
    public static final InvocationHandler CALLBACK_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bpel.handlers.BpelCallBackHandler");
    
    /**
     * Our {@link InvocationHandler} for callback interface methods related to
     * process.
     */
    public static final InvocationHandler CALLBACK_PROCESS_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bpel.handlers.BpelCallBackProcessHandler");
    
    /**
     * 
     * Action logger acquired from the callback {@link InvocationHandler}.
     * 
     */ 
    public static final Logger LOGGER = CALLBACK_HANDLER.getActionLogger();
}
