/*
 * Supplies outbound-call constants: a handler found by class name, a logger named SOA_WS, four
 * strings that together identify one callback endpoint, and two enums. PARAM names the parameters
 * of the outbound call, and FP names two further keys.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WSOutboundInfo extends FabricCommonInfo {
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WSOutboundHandler");

      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WS");

      /**
       * Path, operation name, service name and service namespace of one callback endpoint, kept as
       * separate strings.
       */
      public final static String ESS_CALLBACK_STRING = "/ess-async/essasynccallback";
      public final static String ESS_CALLBACK_OPERATION_NAME = "invoke";
      public final static String ESS_CALLBACK_SERVICE_NAME = "EssAsyncCallbackService";
      public final static String ESS_CALLBACK_SERVICE_NAMESPACE = "http://xmlns.oracle.com/schedulercallback";


        /**
         * Holds the same names, in the same order, as WSAOutboundInfo.PARAM, but it is a separate
         * enum type.
         */
        public enum PARAM {
        address,serviceQName,portName,requestMessage,oneWay,dispatchRequestContext,wsdlLocation,parentComponentInstanceId;
         }

        /**
         * Two named keys, MessageID and fpOverride, kept apart from the call parameters in PARAM.
         */
        public enum FP { MessageID, fpOverride;   }


    }
