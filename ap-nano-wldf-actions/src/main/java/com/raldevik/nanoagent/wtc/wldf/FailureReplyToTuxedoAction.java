/*
 * Runs when the hooked Tuxedo failure-reply method returns and reports a fault for the invocation
 * held in INVOCATION_INFO_LOCAL. preProcess does nothing, and nothing is reported when no
 * invocation is on the thread. The argument at index 1 becomes the fault cause when it is a
 * Throwable.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.TuxedoCallWtcCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class FailureReplyToTuxedoAction extends BTMAroundAction implements TuxedoCallWtcCommonInfo {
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
        // The thread local is read but never cleared here.
        if (invocationInfo == null) {
            return;
        }

        InvocationHandler handler = getInvocationHandler();
        Object tpException = getParam(localHolder, diagnosticsState, 1);
        // instanceof is false for null, so a missing argument also leads to a fault with a null
        // cause. The exception t thrown by the hooked method itself is not used.
        if (tpException instanceof Throwable) {
            handler.handleFault(invocationInfo, (Throwable) tpException);
        } else {
            handler.handleFault(invocationInfo, null);
        }
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
