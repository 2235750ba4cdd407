/*
 * Runs when an asynchronous Tuxedo reply is fetched. It looks up the invocation stored in
 * ASYNC_INVOCATION_INFO_MAP under the reply's call descriptor, reports a fault or the return
 * value, and removes the entry. The key is derived from the first argument, a ReqOid, through
 * getReqReturn.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.WtcCallTuxedoCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import weblogic.wtc.jatmi.CallDescriptor;
import weblogic.wtc.jatmi.ReqOid;

public class TpgetrplyAsynchrousAction extends BTMAroundAction implements WtcCallTuxedoCommonInfo {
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

        CallDescriptor replyDescriptor = null;
        try {
            InvocationHandler handler = getInvocationHandler();

            ReqOid reqOid = (ReqOid) getParam(localHolder, diagnosticsState, 0);
            // If this throws, replyDescriptor stays null and the finally block removes nothing.
            replyDescriptor = reqOid.getReqReturn();

            // With no entry the reply was never tracked. The method returns, and the finally block
            // then removes a key that is absent.
            InvocationInfo invocationInfo = (InvocationInfo) ASYNC_INVOCATION_INFO_MAP.get(replyDescriptor);
            if (invocationInfo == null) {
                return;
            }

            // t is the exception thrown by the reply fetch itself; without one, the fetched return
            // value is reported as the response.
            if (t != null) {
                // dealFaultRequest
                handler.handleFault(invocationInfo, t);
            } else {
                // dealNormalResponse
                Object ret = localHolder.ret;
                handler.handleResponse(invocationInfo, ret);
            }
        } finally {
            if (null != replyDescriptor) {
                // Runs whether the handler returned or threw, so a descriptor's invocation is
                // reported at most once.
                ASYNC_INVOCATION_INFO_MAP.remove(replyDescriptor);
            }
        }
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
