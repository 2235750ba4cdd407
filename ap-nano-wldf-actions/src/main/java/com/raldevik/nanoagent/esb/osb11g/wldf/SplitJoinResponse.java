/*
 * Collects tracing data for the response side of split-join calls and hands it to
 * INNER_SERVICE_HANDLER. LogInvocation and LogFault take the TransportSendListener being called
 * and its outbound message context, and LogFault also adds the error code and message.
 * TraceMessageToResponse copies the Source returned by the wrapped call into a response header
 * under _ap_Source. LogFlowInvocation logs message exchanges whose partner role is a
 * FlowServiceReference, keeping the message and fault.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.bea.alsb.flow.messaging.serviceref.FlowServiceReference;
import com.bea.bpel.state.messaging.Fault;
import com.bea.bpel.state.messaging.Message;
import com.bea.bpel.state.messaging.MessageExchange;
import com.bea.wli.sb.sources.Source;
import com.bea.wli.sb.transports.OutboundTransportMessageContext;
import com.bea.wli.sb.transports.ResponseMetaData;
import com.bea.wli.sb.transports.TransportSendListener;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class SplitJoinResponse {

   public static class LogInvocation extends OsbResponseAroundAction {

      @Override
      protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
            BTMActionState diagnosticsActionState, Throwable t) {
         // The instrumented object itself is the send listener, and argument 0 is its outbound
         // message context.
         TransportSendListener tsl = (TransportSendListener) getThis(holder,
               diagnosticsActionState);
         OutboundTransportMessageContext messageCtx = (OutboundTransportMessageContext) getParam(
               holder, diagnosticsActionState, 0);
         if (messageCtx == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }

         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", messageCtx);
         info.put("TransportSendListener", tsl);

         return info;
      }

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }
   }

   public static class TraceMessageToResponse extends OsbAroundAction {

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }

      /**
       * Nothing to do before the call.
       */
      public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {
      }

      /**
       * Stores the returned source in the response headers.
       */
      public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
         // holder.ret is read as the returned Source and placed in the headers of the
         // ResponseMetaData at index 1. The header is set even when the call threw.
         Source source = (Source) holder.ret;
         ResponseMetaData responseMetaData = (ResponseMetaData) getParam(holder,
               diagnosticActionState, 1);
         responseMetaData.getHeaders().setHeader(
               "_ap_Source", source);
      }

   }

   public static class LogFault extends OsbResponseAroundAction {

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }

      @Override
      protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
            BTMActionState diagnosticsActionState, Throwable t) {

         TransportSendListener tsl = (TransportSendListener) getThis(holder,
               diagnosticsActionState);
         OutboundTransportMessageContext messageCtx = (OutboundTransportMessageContext) getParam(
               holder, diagnosticsActionState, 0);
         // Arguments 1 and 2 are the error code and message. They are read before the context
         // check and dropped when the context is missing.
         String errorCode = (String) getParam(holder, diagnosticsActionState, 1);
         String errorMessage = (String) getParam(holder, diagnosticsActionState, 2);

         if (messageCtx == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }

         // Same keys as LogInvocation plus ErrorCode and ErrorMessage, so the handler receives the
         // failure details together with the listener and context.
         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", messageCtx);
         info.put("TransportSendListener", tsl);
         info.put("ErrorCode", errorCode);
         info.put("ErrorMessage", errorMessage);

         return info;
      }
   }

   /**
    * The response half of the Flow Tracing
    */
   public static class LogFlowInvocation extends OsbResponseAroundAction {

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }

      @Override
      protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
            BTMActionState diagnosticsActionState, Throwable t) {
         MessageExchange event = (MessageExchange) getParam(holder,
               diagnosticsActionState, 0);
         // Only exchanges with a FlowServiceReference partner role are traced. The Object cast
         // lets the instanceof test compile whatever the role's declared type.
         if (!((Object) event.getPartnerLink().getPartnerRole() instanceof FlowServiceReference)) {
            return null;
         }

         Message message = (Message) getParam(holder, diagnosticsActionState, 1);
         Fault fault = (Fault) getParam(holder, diagnosticsActionState, 2);

         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", event);
         info.put("Message", message);
         // The Fault at index 2 is stored under the ErrorMessage key. SplitJoinFlag marks this
         // info as flow tracing, matching the request-side LogFlowInvocation.
         info.put("ErrorMessage", fault);
         info.put("SplitJoinFlag", true);

         return info;
      }
   }
}
