package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.Trace;

/**
 * Define required content for fabric communication
 */


public interface CubeServiceEngineInfo extends FabricComponentInfo {
    /**
     * There is no HANDLER here, only a logger.
     */
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_CUBE");
}
