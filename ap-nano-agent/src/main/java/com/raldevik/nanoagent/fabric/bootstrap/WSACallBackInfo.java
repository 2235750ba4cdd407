/*
 * Supplies implementers with a handler found by class name, an ACTION-area logger named SOA_WSA,
 * and an enum naming the parameters of the intercepted call.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WSACallBackInfo extends FabricCommonInfo {
      public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WSACallBackHandler");

      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WSA");

        /**
         * Holds the same constant names, in the same order, as WSServiceTargetInfo.PARAM, but the
         * two enums are distinct types.
         */
        public enum PARAM {
        subject, pathInfoStr, messageContext, soapMessage, respSOAPMsg , metrics,;
    }


      }
