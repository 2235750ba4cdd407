/*
 * Binds direct-binding reference targets to a handler, acquired by its fully qualified class name,
 * plus an action logger under the shared SOA_DIRECT area.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * Define required content for fabric communication
 */

public interface DirectBindingReferenceTargetInfo extends FabricComponentInfo {
    /**
     * The name passed here must match a class the acquirer can load.
     */
    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.DirectBindingReferenceTargetHandler");
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_DIRECT");

}
