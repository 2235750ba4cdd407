/*
 * Binds direct-binding service targets to a handler and a logger, and redefines the parameter
 * names for this target.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * Define required content for fabric communication
 */

public interface DirectBindingServiceTargetInfo extends FabricComponentInfo {
    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.DirectBindingServiceTargetHandler");
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_DIRECT");


    /**
     * Declaring PARAM here hides the PARAM inherited from FabricComponentInfo, so inside this
     * interface and its implementors PARAM means this enum.
     */
    enum PARAM
    {
        /**
         * Uses pathInfoStr instead of the inherited operation and invContext entries.
         */
        pathInfoStr,operationName,normalizedMessage
    }

}
