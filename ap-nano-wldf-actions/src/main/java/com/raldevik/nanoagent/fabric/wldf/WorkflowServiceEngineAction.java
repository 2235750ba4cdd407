/*
 * Supplies the handler, logger and custom service name for workflow service-engine calls on top of
 * FabricServiceEngineAction. getCustomServiceName uses the component name taken from the target
 * wire URI and falls back to the whole URI when none can be extracted.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WorkflowServiceEngineInfo;

import java.util.logging.Logger;

public class WorkflowServiceEngineAction extends FabricServiceEngineAction implements WorkflowServiceEngineInfo {

    @Override
    public InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    protected InvocationHandler getInvocationHandler() {
        return getHandler();
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public String getCustomServiceName(String targetWireURI) {

        String btmServiceName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
        // When FabricWldfUtils finds no component name, the raw target URI itself becomes the
        // service name.
        if (btmServiceName == null) {
            btmServiceName = targetWireURI;
        }

        return btmServiceName;
    }

    @Override
    public void adjustInvocationInfo(InvocationInfo iInfo) {
        // override if necessary
    }

}
