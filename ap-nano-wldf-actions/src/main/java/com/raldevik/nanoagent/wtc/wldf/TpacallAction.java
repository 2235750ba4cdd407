package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

/**
 * Asynchronous variant of TpcallAction. preProcess is inherited, and a successful call's response
 * is reported later by TpacallGetReplyAction.
 */
public class TpacallAction extends TpcallAction {

    @Override
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {

        InvocationInfo invocationInfo = (InvocationInfo) state.context;
        if (invocationInfo == null) {
            return;
        }

        if (t == null) {
            // Kept until TpacallGetReplyAction handles the reply and removes the entry. A call
            // that threw gets no reply, so its failure is reported now.
            TPACALL_INVOCATION_INFO_MAP.put(holder.ret, invocationInfo);
        } else {
            super.postProcess(holder, state, t);
        }
    }

    @Override
    protected String getServiceName(LocalHolder holder, BTMActionState state) {
        // The service name is parameter 1 here, not parameter 0 as in TpcallAction.
        return (String) getParam(holder, state, 1);
    }

    @Override
    protected void setTpacallFlag() {
        TPACALL_FLAG.set(true);
    }
}
