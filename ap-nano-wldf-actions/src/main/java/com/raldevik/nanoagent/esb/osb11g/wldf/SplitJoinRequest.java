/*
 * Collects tracing data for calls into split-join flows and hands it to INNER_SERVICE_HANDLER. Two
 * request actions cover the same send call shape with different argument types. Each reads the
 * request metadata, message, send listener and dispatch or send context from fixed argument
 * positions, and the 11g PS2 variant marks its info with a flag. TraceSplitJoinToProcess records
 * in bizSplitJoinIdMap which business key belongs to a new process instance. LogFlowInvocation
 * logs message exchanges whose partner role is a FlowServiceReference.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.bea.alsb.flow.messaging.dispatcher.servicebus.MessageSender;
import com.bea.alsb.flow.messaging.dispatcher.servicebus.OutboundDispatcherDelegate;
import com.bea.alsb.flow.messaging.serviceref.FlowServiceReference;
import com.bea.bpel.messaging.InboundDispatcher;
import com.bea.bpel.state.messaging.MessageExchange;
import com.bea.wli.sb.sources.XmlObjectSource;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSendListener;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import org.apache.xmlbeans.XmlObject;

public class SplitJoinRequest {

   public static class LogInvocation extends OsbRequestStatelessAction {

      @Override
      protected InvocationInfo populateInvocationInfo(LocalHolder holder) {
         // The dispatch context at index 4 is stored under the MessageContext key, so handlers
         // look it up by the same key that other actions use for their message contexts.
         OutboundDispatcherDelegate.DispatchContext context = (OutboundDispatcherDelegate.DispatchContext) getParam(
               holder, 4);
         if (context == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }
         // The listener is read straight from the raw argument array at position 2 through
         // ActionUtils.getParams rather than through getParam.
         TransportSendListener tsl = (TransportSendListener) ActionUtils
               .getParams(holder)[2];
         RequestMetaData requestMetaData = (RequestMetaData) getParam(holder, 0);
         XmlObject message = (XmlObject) getParam(holder, 1);

         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", context);
         info.put("TransportSendListener", tsl);
         info.put("RequestMetaData", requestMetaData);
         info.put("Message", message);

         return info;
      }

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }
   }

   public static class Log11gPS2Invocation extends OsbRequestStatelessAction {

      @Override
      protected InvocationInfo populateInvocationInfo(LocalHolder holder) {
         // Same layout as LogInvocation, except that argument 4 is a MessageSender.SendContext and
         // argument 1 is an XmlObjectSource instead of an XmlObject.
         MessageSender.SendContext context = (MessageSender.SendContext) getParam(
               holder, 4);
         if (context == null) {
            LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
            return null;
         }
         TransportSendListener tsl = (TransportSendListener) ActionUtils
               .getParams(holder)[2];
         RequestMetaData requestMetaData = (RequestMetaData) getParam(holder, 0);
         XmlObjectSource message = (XmlObjectSource) getParam(holder, 1);

         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", context);
         info.put("TransportSendListener", tsl);
         info.put("RequestMetaData", requestMetaData);
         info.put("Message", message);
         // var to distinguish this Invocation from others(for request)
         info.put("Osb11gPS2Flag", true);

         return info;
      }

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }
   }

   public static class TraceSplitJoinToProcess extends OsbStatelessAction {

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }

      /*
       * Maps the process instance id to the split-join business key.
       */
      @Override
      public void process(LocalHolder holder) {
         InboundDispatcher.InboundContext context = (InboundDispatcher.InboundContext) getParam(holder, 1);
         // The process instance id comes from the opaque correlation of the inbound context at
         // index 1. The business key comes from OsbCommonInfo.splitJoinKey, cast to String. The
         // map is keyed by the instance id.
         String processInstanceId = context.getOpaqueCorrelation().getProcessInstanceID();
         String businessKey = (String) OsbCommonInfo.splitJoinKey.get();
         bizSplitJoinIdMap.put(processInstanceId, businessKey);
      }

   }

   public static class LogFlowInvocation extends OsbRequestStatelessAction {

      @Override
      protected InvocationInfo populateInvocationInfo(LocalHolder holder) {
         MessageExchange message = (MessageExchange) getParam(holder, 0);
         // Exchanges whose partner role is not a FlowServiceReference yield null and are not
         // traced as a flow. The cast to Object keeps the compiler from rejecting the instanceof
         // test when the declared role type is not convertible to FlowServiceReference.
         if (!((Object) message.getPartnerLink().getPartnerRole() instanceof FlowServiceReference)) {
            return null;
         }
         OsbInvocationInfo info = new OsbInvocationInfo();
         info.put("MessageContext", message);
         // var to distinguish this Invocation from others
         info.put("SplitJoinFlag", true);
         return info;
      }

      @Override
      protected InvocationHandler getInvocationHandler() {
         return INNER_SERVICE_HANDLER;
      }
   }
}
