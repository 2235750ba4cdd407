/*
 * Prints wire, operation and tracking data for an instrumented call to standard output before the
 * call runs. preProcess takes the target and method name from the join point. It expects
 * parameters 0, 1 and 2 to be a NormalizedMessage, an Operation and an InvocationContext. Any
 * exception, such as a failed cast or a null parameter, is caught and its stack trace printed, so
 * it does not propagate out of preProcess.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;

public class DebugMessageProcessorAction extends BTMAroundAction {
    public Logger getLogger() {
        // Returns null rather than a logger.
        return null;
    }

    public void preProcess(LocalHolder holder, BTMActionState state) {
        try {
            Object targetObject = getThis(holder, state);
            String methodName = holder.jp.getMethodName();
            NormalizedMessage normalizedMessage;
            Operation operation;
            InvocationContext invContext;

            // 0
            normalizedMessage = (NormalizedMessage)getParam(holder, state, 0);

            // 1
            operation = (Operation)getParam(holder, state, 1);

            // 2
            invContext = (InvocationContext)getParam(holder, state, 2);

            System.out.println("Wire [original=" +
                               invContext.getWire() + "]" + "[callback=" + invContext.isCallback() +
                               "]" + "[targetObject=" + targetObject.getClass().getSimpleName() +
                               "][method=" + methodName + "]" + "[operation=" + operation.getName() +
                               "]" + "[Thread=" + Thread.currentThread().getId() + "]");
            // Prints a second, indented line with the message id, ECID and conversation id read as
            // properties of the normalized message.
            System.out.println("     [messageId=" + normalizedMessage.getProperty("tracking.messageId") +
                               "]" + "[ecid=" + normalizedMessage.getProperty("tracking.ecid") +
                               "]" + "[conversationId=" +
                               normalizedMessage.getProperty("tracking.conversationId") + "]");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing after the call.
     */
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
    }

}
