/*
 * Declares a handler looked up by class name through ObserverImplAcquirer and an ACTION-area
 * logger, for components that extend FabricComponentInfo.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WSAReferenceTargetInfo extends FabricComponentInfo {

         public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WSAReferenceTargetHandler");
      /**
       * Uses the same logger name as WSACallBackInfo and WSAOutboundInfo.
       */
      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WSA");

   }
