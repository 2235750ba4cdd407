/*
 * Ties the inherited FabricServiceEngineAction to the HANDLER and LOGGER constants from
 * BIZRULEServiceEngineInfo through its getHandler and getLogger overrides.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.BIZRULEServiceEngineInfo;

import java.util.logging.Logger;

public class BIZRULEServiceEngineAction  extends FabricServiceEngineAction implements BIZRULEServiceEngineInfo {
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }
}
