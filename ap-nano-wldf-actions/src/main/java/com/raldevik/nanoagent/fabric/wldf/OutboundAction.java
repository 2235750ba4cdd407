/*
 * Sends an outbound call's around-action to WSAOutboundAction when the intercepted object is a
 * WebServiceExternalBindingComponent, and to WSOutboundAction otherwise. preProcess stores that
 * choice as a Boolean in actionState.context before delegating, and postProcess recovers it from
 * the context so both halves reach the same kind of delegate.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.OutboundInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import oracle.integration.platform.blocks.soap.WebServiceExternalBindingComponent;

public class OutboundAction extends BTMAroundAction implements OutboundInfo {
    public void preProcess(LocalHolder lh, BTMActionState actionState) {
        boolean isAdapter = getThis(lh, actionState) instanceof WebServiceExternalBindingComponent;
        if (isAdapter) {
            // The marker is set before delegating, so the delegate can still replace it with its
            // own InvocationInfo.
            actionState.context = Boolean.TRUE;
            new WSAOutboundAction().preProcess(lh, actionState);
        } else {
            actionState.context = Boolean.FALSE;
            new WSOutboundAction().preProcess(lh, actionState);
        }
    }

    public void postProcess(LocalHolder lh, BTMActionState actionState, Throwable t) {
        Logger logger = getLogger();

        Object obj = actionState.context;
        // A null context means the delegate's preProcess cleared it.
        if (obj == null) {
            logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }

        boolean isAdapter;
        // A Boolean means the delegate left the marker in place.
        if (obj instanceof Boolean) {
            isAdapter = (boolean) obj;
        } else {
            if (obj instanceof InvocationInfo) {
                InvocationInfo iInfo = (InvocationInfo) actionState.context;
                // The delegate replaced the marker, so the choice comes from its isWSAOutbound
                // entry, which defaults to false.
                isAdapter = iInfo.get(FabricCommonInfo.ACTION.isWSAOutbound, false);
            } else {
                // Any other context type falls back to WSOutboundAction.
                isAdapter = false;
            }
        }
        if (isAdapter) {
            // A new delegate is created for each call, so the only state shared with preProcess is
            // actionState.
            new WSAOutboundAction().postProcess(lh, actionState, t);
        } else {
            new WSOutboundAction().postProcess(lh, actionState, t);
        }
    }

    /**
     * Returns no handler, because this class reports nothing itself.
     */
    public InvocationHandler getHandler() {
        return null;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
