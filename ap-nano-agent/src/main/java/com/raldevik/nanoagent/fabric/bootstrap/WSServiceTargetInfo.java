/*
 * Declares a handler resolved by class name, an ACTION-area logger named SOA_WS, and an enum
 * naming the parameters of the intercepted service-target call.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WSServiceTargetInfo extends FabricCommonInfo {
   public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WSServiceTargetHandler");
      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WS");

           public enum PARAM {
              /**
               * The trailing comma before the semicolon is legal Java and adds no constant.
               */
              subject, pathInfoStr, messageContext, soapMessage, respSOAPMsg , metrics,;
          }




      }
