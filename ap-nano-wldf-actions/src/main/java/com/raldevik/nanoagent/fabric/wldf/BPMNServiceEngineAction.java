/*
 * Ties the inherited FabricServiceEngineAction to the HANDLER and LOGGER constants from
 * BPMNServiceEngineInfo through its public getHandler and getLogger overrides.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.BPMNServiceEngineInfo;

import java.util.logging.Logger;

public class BPMNServiceEngineAction extends FabricServiceEngineAction implements BPMNServiceEngineInfo {
    public InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }
}
