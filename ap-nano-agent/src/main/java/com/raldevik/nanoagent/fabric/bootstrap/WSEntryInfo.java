/*
 * Gives implementers only an ACTION-area logger named SOA_WS, with no handler.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.Trace;

import java.util.logging.Logger;

public interface WSEntryInfo extends FabricCommonInfo {
      public static final Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WS");

      }
