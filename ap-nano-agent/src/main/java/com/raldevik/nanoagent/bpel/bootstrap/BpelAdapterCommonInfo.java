package com.raldevik.nanoagent.bpel.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * 
 * Common interface for adapter methods. Access the appropriate handler.
 *  
 */
public interface BpelAdapterCommonInfo extends BpelProcessCommonInfo {

    /**
     * Our {@link InvocationHandler} for adapter interface methods.
     */
    public static final InvocationHandler ADAPTER_HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bpel.handlers.BpelAdapterHandler");    
}
