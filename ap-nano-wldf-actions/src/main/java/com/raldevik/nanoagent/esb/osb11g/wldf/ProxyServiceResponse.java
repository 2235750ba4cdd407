/*
 * Wraps the proxy service response path for tracing. LogInvocation takes the RouterContext
 * argument at index 0, pulls its MessageContext and gives it to PROXY_HANDLER. When
 * OsbCommonUtils.needsRouter reports that the context needs a router, ROUTER_HANDLER is returned
 * as the post-process handler. TraceJMSTransport does nothing on entry and, on exit, asks
 * PROXY_HANDLER to remove the caller.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.pipeline.RouterContext;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class ProxyServiceResponse {

   /**
    * Tracks a proxy service response. The router handler is used as the
    * post-process handler when the message context needs a router.
    */
   public static class LogInvocation extends OsbResponseAroundAction {

      @Override
      protected InvocationInfo copyInvocationInfo(InvocationInfo info) {
         // Copies only the MessageContext entry, the single key that needsPostProcess reads.
         InvocationInfo newInfo = new OsbInvocationInfo();
         newInfo.put(
               "MessageContext",
               info.get("MessageContext"));
         return newInfo;
      }

      @Override
      protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
            BTMActionState diagnosticsActionState, Throwable t) {
         RouterContext rc = (RouterContext) getParam(holder, diagnosticsActionState,
               0);
         // Both the RouterContext and the context it returns are checked, each with its own log
         // line; in either case no info is built and null is returned.
         if (rc == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, RouterContext");
            return null;
         }
         MessageContext messageCtx = rc.getMessageContext();
         if (messageCtx == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }
         OsbActionUtils.logMessageCtx(messageCtx, "Handle Proxy Response.\n");
         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", messageCtx);

         return info;
      }

      @Override
      protected InvocationHandler getInvocationHandler() {
         return PROXY_HANDLER;
      }

      @Override
      protected InvocationHandler getPostProcessInvocationHandler() {
         return ROUTER_HANDLER;
      }

      @Override
      protected boolean needsPostProcess(InvocationInfo info) {
         MessageContext messageCtx = (MessageContext) info
               .get("MessageContext");
         // Uses the same OsbCommonUtils.needsRouter test as ProxyServiceRequest, applied to the
         // response's MessageContext.
         return OsbCommonUtils.needsRouter(messageCtx);
      }
   }

   public static class TraceJMSTransport extends OsbAroundAction {

      @Override
      protected InvocationHandler getInvocationHandler() {
         return PROXY_HANDLER;
      }

      public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {
      }

      public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
         // Runs whether or not the wrapped call threw, so the caller is removed from PROXY_HANDLER
         // on every exit.
         getInvocationHandler().removeTheCaller();
      }

   }

}
