/*
 * Runs when the hooked Tuxedo success-reply method returns and reports that method's return value
 * as the response for the invocation held in INVOCATION_INFO_LOCAL. preProcess does nothing, and
 * nothing is reported when the thread holds no invocation.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.TuxedoCallWtcCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class SuccessReplyToTuxedoAction extends BTMAroundAction implements TuxedoCallWtcCommonInfo {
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
        InvocationInfo invocationInfo = (InvocationInfo) INVOCATION_INFO_LOCAL.get();
        if (invocationInfo == null) {
            return;
        }

        InvocationHandler handler = getInvocationHandler();
        Object ret = localHolder.ret;
        // The response is reported even if the hooked method threw; t is not consulted. The
        // thread-local entry is left in place.
        handler.handleResponse(invocationInfo, ret);
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
