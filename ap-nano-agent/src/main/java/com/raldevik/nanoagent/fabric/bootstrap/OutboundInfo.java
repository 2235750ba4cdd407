/*
 * Gives implementers a shared ACTION-area logger named SOA_Outbound, and no invocation handler.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.Trace;

import java.util.logging.Logger;

public interface OutboundInfo extends FabricCommonInfo {

      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_Outbound");

      }
