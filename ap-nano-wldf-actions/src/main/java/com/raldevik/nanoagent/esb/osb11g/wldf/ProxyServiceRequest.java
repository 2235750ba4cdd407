/*
 * Wraps a proxy service request call for tracing. On entry, populateRequestInvocationInfo reads
 * the MessageContext argument at index 1 and hands it to PROXY_HANDLER in an OsbInvocationInfo.
 * When OsbCommonUtils.needsRouter reports that the context needs a router, ROUTER_HANDLER is
 * returned as the pre-process handler. On exit, needsResponse reports true only for a thrown error
 * that aborts the request pipeline, and populateResponseInvocationInfo then records both the
 * context and the Throwable.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.pipeline.PipelineContextImpl;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class ProxyServiceRequest {

   /**
    * Tracks a proxy service request. The router handler is used as the
    * pre-process handler when the message context needs a router.
    */
   public static class LogInvocation extends OsbRequestAroundAction {

      @Override
      protected InvocationInfo copyInvocationInfo(InvocationInfo info) {
         InvocationInfo newInfo = new OsbInvocationInfo();
         newInfo.put(
               "MessageContext",
               info.get("MessageContext"));
         return newInfo;
      }

      @Override
      protected InvocationInfo populateRequestInvocationInfo(LocalHolder holder,
            BTMActionState diagnosticsActionState) {
         MessageContext messageCtx = (MessageContext) getParam(holder,
               diagnosticsActionState, 1);
         // Without a context no info is built, so null is returned rather than an info with no
         // MessageContext entry, which needsPreProcess reads.
         if (messageCtx == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }
         OsbActionUtils.logMessageCtx(messageCtx, "Handle Proxy Request.\n");

         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", messageCtx);

         return info;
      }

      @Override
      protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
            BTMActionState diagnosticsActionState, Throwable t) {
         MessageContext messageCtx = (MessageContext) getParam(holder,
               diagnosticsActionState, 1);
         if (messageCtx == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }
         OsbActionUtils.logMessageCtx(messageCtx, "Handle Proxy Fault Response.\n");

         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", messageCtx);
         // Unlike the request info, the response info also keeps the Throwable passed in from the
         // wrapped call, stored as given.
         info.put("Throwable", t);

         return info;
      }

      @Override
      protected InvocationHandler getPreProcessInvocationHandler() {
         return ROUTER_HANDLER;
      }

      @Override
      protected InvocationHandler getInvocationHandler() {
         return PROXY_HANDLER;
      }

      @Override
      protected boolean needsPreProcess(InvocationInfo info) {
         MessageContext messageCtx = (MessageContext) info
               .get("MessageContext");
         // Reads the context that populateRequestInvocationInfo stored under MessageContext, so
         // the router decision is made on that same context.
         return OsbCommonUtils.needsRouter(messageCtx);
      }

      @Override
      protected boolean needsResponse(LocalHolder holder,
            BTMActionState diagnosticActionState, Throwable t) {
         // A normal return never needs a response here. With an error, the instrumented object is
         // the pipeline context; Boolean.TRUE.equals treats a null or non-Boolean _throwOnError
         // value as false. A response is reported only when that member is TRUE and the pipeline
         // is on its request side.
         if (t != null) {
            PipelineContextImpl pipelineContext = (PipelineContextImpl) getThis(holder,
                  diagnosticActionState);
            // check whether flow is aborted due to the error
            if (Boolean.TRUE.equals(OsbCommonUtils.getMember(pipelineContext, "_throwOnError"))
                  && pipelineContext.isRequest()) {
               return true;
            }
         }
         return false;
      }
   }
}
