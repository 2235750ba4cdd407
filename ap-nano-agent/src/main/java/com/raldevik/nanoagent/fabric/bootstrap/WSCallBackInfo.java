/*
 * Declares a handler resolved by class name and an ACTION-area logger named SOA_WS for
 * implementing components.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WSCallBackInfo extends FabricComponentInfo {
         public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WSCallBackHandler");
      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WS");

}
