/*
 * Reports the reply of a non-blocking BPEL invoke to the process handler when its service is on.
 * The info is rebuilt from the work item, the cube context and the CallStatus that the context
 * holds under __OUTPUT. Its wrapped return payload is then passed to handleResponse. Any Throwable
 * is logged as a warning and swallowed.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelProcessCommonInfo;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.IScopeContext;
import com.collaxa.cube.engine.core.IWorkItemImpl;
import com.oracle.bpel.client.delivery.CallStatus;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class BeforeInvokeActivityCallbackAction extends BpelStatelessAction implements BpelProcessCommonInfo {
    public void process(LocalHolder holder) {
        try {
            if (PROCESS_HANDLER.isServiceOn()) {
                InvocationInfo info = populateInvocationInfo(holder);
                PROCESS_HANDLER.handleResponse(info, info.get("btm-message"));
            }
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, "Non-blocking call out handle response throws exception", e);
        }
    }

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder holder) {
        IWorkItemImpl wi = (IWorkItemImpl)getParam(holder, 0);
        ICubeContext ctx = (ICubeContext)getParam(holder, 2);
        CubeInstance ci = (CubeInstance)wi.getCubeInstance();
        IScopeContext sc = ci.getScopeContext();
        sc.getRootScope();
        // With no __OUTPUT entry, the getFault call below throws, which ends in the warning logged
        // by process.
        CallStatus callStatus = (CallStatus)ctx.getFromEnvironment("__OUTPUT");

        BpelInvocationInfoImpl info = 
                new BpelInvocationInfoImpl(holder.jp.getMethodName(), null, null, null, -1);
        info.setContext(ctx);
        info.setInstance(ci);   
        // btm-fault is set only when a fault exists, while btm-message is set in every case.
        if (callStatus.getFault() != null) {
            info.put("btm-fault", callStatus.getFault());
        }
        info.put("btm-message", info.new BpelMessageDelegate(callStatus.getReturnPayload()));
        // The work item's custom id is stored as the conversation id.
        info.put("btm-conversationId", wi.getCustomId());
        info.setDetectionMode("SERVER");
        return info;
    }

    protected InvocationHandler getInvocationHandler() {
        return PROCESS_HANDLER;
    }
}
