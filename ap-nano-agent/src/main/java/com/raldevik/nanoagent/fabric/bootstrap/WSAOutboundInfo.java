/*
 * Supplies implementers with a handler found by class name, a logger under the SOA_WSA name, and
 * an enum naming the outbound call's parameters.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WSAOutboundInfo extends FabricCommonInfo {
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WSAOutboundHandler");

      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WSA");

        public enum PARAM {
        /**
         * Lists the same names, in the same order, as WSOutboundInfo.PARAM; a change to one list
         * is not reflected in the other.
         */
        address,serviceQName,portName,requestMessage,oneWay,dispatchRequestContext,wsdlLocation,parentComponentInstanceId,;
        }

     }
