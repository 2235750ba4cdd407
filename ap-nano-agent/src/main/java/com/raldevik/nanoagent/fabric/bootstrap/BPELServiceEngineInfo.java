/*
 * Binds the BPEL service engine to a handler, acquired by class name, and takes the engine's
 * logger from that handler.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * Define required content for fabric communication
 */
public interface BPELServiceEngineInfo extends FabricComponentInfo {
    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.BPELServiceEngineHandler");
    /**
     * Reads HANDLER while the interface is being initialised, so this line must stay below
     * HANDLER; moving it above would be an illegal forward reference.
     */
    java.util.logging.Logger LOGGER = HANDLER.getActionLogger();
}
