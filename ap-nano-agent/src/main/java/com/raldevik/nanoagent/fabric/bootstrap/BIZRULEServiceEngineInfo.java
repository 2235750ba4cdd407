/*
 * Binds the business-rule service engine to a handler, acquired by its fully qualified class name,
 * and gives that engine its own action logger.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * Define required content for fabric communication
 */

public interface BIZRULEServiceEngineInfo extends FabricComponentInfo {
    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.BIZRULEServiceEngineHandler");
    /**
     * Unlike the BPEL variant, the logger comes from Trace by area name rather than from HANDLER,
     * so creating it does not depend on the handler lookup.
     */
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_BIZRULE");
}
