/*
 * Plugs the HANDLER and LOGGER constants into FabricServiceEngineAction through the getHandler and
 * getLogger overrides.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.MEDIATORServiceEngineInfo;

import java.util.logging.Logger;

public class MEDIATORServiceEngineAction extends FabricServiceEngineAction
        implements MEDIATORServiceEngineInfo {
    @Override
    public InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
