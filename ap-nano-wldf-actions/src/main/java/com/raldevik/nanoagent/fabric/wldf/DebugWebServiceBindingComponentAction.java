/*
 * Prints debug lines to standard output for calls into a web service binding component, telling
 * the method's form apart by the type of its second parameter. When parameter 1 is an Operation,
 * it reads a message, an operation and an invocation context at positions 0 to 2, then prints the
 * wire and the tracking properties. When parameter 1 is a String, it reads six parameters:
 * subject, path info, message context, request and response SOAP messages, and metrics. It then
 * prints the path info. Exceptions are caught and their stack traces printed.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.integration.platform.metrics.DmsMetrics;
import oracle.webservices.provider.MessageContext;

public class DebugWebServiceBindingComponentAction extends BTMAroundAction {
    public Logger getLogger() {
        // Returns null rather than a logger.
        return null;
    }

    public void preProcess(LocalHolder holder, BTMActionState state) {
        try {
            Object targetObject = getThis(holder, state);
            String methodName = holder.jp.getMethodName();
            String pathInfoStr;
            Subject subject;
            MessageContext messageContext;
            SOAPMessage soapMessage;
            SOAPMessage respSOAPMsg;
            DmsMetrics dmsMetrics;

            // The two type checks are independent. A second parameter of any other type, or a null
            // one, prints nothing.
            if (getParam(holder, state, 1) instanceof Operation) {

                NormalizedMessage normalizedMessage;
                Operation operation;
                InvocationContext invContext;

                // 0
                normalizedMessage = (NormalizedMessage)getParam(holder, state, 0);

                // 1
                operation = (Operation)getParam(holder, state, 1);

                // 2
                invContext = (InvocationContext)getParam(holder, state, 2);

                System.out.println("Binding WIRE [original=" +
                                   invContext.getWire() + "]" + "[callback=" + invContext.isCallback() +
                                   "]" + "[targetObject=" + targetObject.getClass().getSimpleName() +
                                   "][method=" + methodName + "]" + "[operation=" +
                                   operation.getName() + "]" + "[Thread=" +
                                   Thread.currentThread().getId() + "]");
                System.out.println("             [messageId=" + normalizedMessage.getProperty("tracking.messageId") +
                                   "]" + "[ecid=" + normalizedMessage.getProperty("tracking.ecid") +
                                   "]" + "[conversationId=" +
                                   normalizedMessage.getProperty("tracking.conversationId") + "]");
            }

            if (getParam(holder, state, 1) instanceof String) {
                // Each cast from here to position 5 throws ClassCastException if its parameter has
                // another type. The catch below then prints the trace, and the entry line is not
                // printed.
                subject = (Subject)getParam(holder, state, 0);
                pathInfoStr = (String)getParam(holder, state, 1);
                messageContext = (MessageContext)getParam(holder, state, 2);
                soapMessage = (SOAPMessage)getParam(holder, state, 3);
                respSOAPMsg = (SOAPMessage)getParam(holder, state, 4);
                dmsMetrics = (DmsMetrics)getParam(holder, state, 5);

                System.out.println("Binding Entry [targetObject=" +
                                   targetObject.getClass().getSimpleName() + "][method=" + methodName +
                                   "]" + "[pathInfoStr=" + pathInfoStr + "]");
            }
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
