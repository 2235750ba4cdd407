/*
 * Ties the inherited FabricServiceEngineAction to the HANDLER and LOGGER constants from
 * BPELServiceEngineInfo through its public getHandler and getLogger overrides.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.BPELServiceEngineInfo;

import java.util.logging.Logger;

public class BPELServiceEngineAction extends FabricServiceEngineAction implements BPELServiceEngineInfo {
    public InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }
}
