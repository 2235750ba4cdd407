/*
 * Binds outbound direct-binding calls to a handler, adds a logger, and names the parameters that
 * handler works with.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * Define required content for fabric communication
 */

public interface DirectBindingOutboundInfo {
    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.DirectBindingOutboundHandler");
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_DIRECT");

    /**
     * This interface does not extend FabricComponentInfo, so this PARAM is the only PARAM type it
     * has, and no fabric keys are inherited.
     */
    enum PARAM
    {
        /**
         * Adds address and clientAddress to the message, operation and connection names.
         */
        normalizedMessage,operationName,directBindingInfo,connectionFactory,address, clientAddress
    }
}
