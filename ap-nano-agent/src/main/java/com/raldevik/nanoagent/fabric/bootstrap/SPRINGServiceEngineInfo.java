/*
 * Declares, for implementers, an invocation handler looked up by fully qualified class name
 * through ObserverImplAcquirer and an ACTION-area logger named SOA_SPRING.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface SPRINGServiceEngineInfo extends FabricComponentInfo {
    /**
     * The handler is found by name, so this string must track the handler class's package and
     * name.
     */
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.SPRINGServiceEngineHandler");

    public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_SPRING");

}
