/*
 * Declares, for implementers, two constants: an invocation handler looked up by fully qualified
 * class name through ObserverImplAcquirer, and an ACTION-area logger named SOA_MEDIATOR.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface MEDIATORServiceEngineInfo extends FabricComponentInfo {
  /**
   * The handler is found by a class name string, so renaming that handler class means updating
   * this literal.
   */
  public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.MEDIATORServiceEngineHandler");
    public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_MEDIATOR");

}
