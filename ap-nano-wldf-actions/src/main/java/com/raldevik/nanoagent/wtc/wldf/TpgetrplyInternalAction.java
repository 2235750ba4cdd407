/*
 * Reports the result of an internal reply fetch for the invocation held in INVOCATION_INFO_LOCAL.
 * It reports a fault carrying the thrown exception, or else the return value as the response. The
 * finally block clears the thread local on every path, including when it was empty or the handler
 * threw.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.WtcCallTuxedoCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class TpgetrplyInternalAction extends BTMAroundAction implements WtcCallTuxedoCommonInfo {
    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public void preProcess(LocalHolder localHolder, BTMActionState diagnosticsState) {
        // do nothing
    }

    @Override
    public void postProcess(LocalHolder localHolder, BTMActionState diagnosticsState, Throwable t) {

        try {
            InvocationHandler handler = getInvocationHandler();
            InvocationInfo invocationInfo = (InvocationInfo) INVOCATION_INFO_LOCAL.get();
            if (invocationInfo == null) {
                return;
            }
            if (t != null) {
                // dealFaultRequest
                handler.handleFault(invocationInfo, t);
            } else {
                // dealNormalResponse
                Object ret = localHolder.ret;
                handler.handleResponse(invocationInfo, ret);
            }
        } finally {
            // Clearing here means a later call on the same thread cannot pick up this finished
            // invocation.
            INVOCATION_INFO_LOCAL.remove();
        }
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
