/*
 * Reports the response side of a WebLogic JAX-RPC call to the agent's post-process handler. The
 * `preProcess` hook does nothing. The `postProcess` hook reads the message context from the
 * intercepted method's first argument. It forwards that context only when an earlier step has
 * marked it with `CALLER_SET`.
 */
package com.raldevik.nanoagent.jaxrpc.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.plugins.AbstractFilterPreProcessor;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import javax.xml.rpc.handler.MessageContext;

public class PostJaxrpcAction {
    /**
     * Looked up by class name when the class is initialised and shared by all invocations.
     */
    public static InvocationHandler postHandler =
            ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jaxrpc.weblogic.handlers.WlsPostProcess");

    static public class WlsJaxrpcInvocation extends BTMAroundAction  {

        public void preProcess(LocalHolder actionLocals, BTMActionState actionState) {

        }

        public void postProcess(LocalHolder actionLocals, BTMActionState actionState, Throwable thrown) {
            // Parameter 0 of the instrumented method is expected to be the JAX-RPC
            // `MessageContext`.
            Object ctxObject = getParam(actionLocals, actionState, 0);
            MessageContext ctx = (MessageContext) ctxObject;
            Object callerSet = ctx.getProperty("CALLER_SET");
            // Both null and non-Boolean values of the flag mean the call is not reported.
            if (Boolean.TRUE.equals(callerSet)) {
                InvocationInfo info = new InvocationInfo(null,null,null,null,null);
                info.put("MessageContext", ctx);
                postHandler.handleResponse(info, null);
            }
        }

        @Override
        public Logger getLogger() {
            return AbstractFilterPreProcessor.logger;
        }
    }

}
