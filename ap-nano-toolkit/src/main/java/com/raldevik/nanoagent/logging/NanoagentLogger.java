package com.raldevik.nanoagent.logging;

import java.util.logging.Logger;

/**
 * The purpose of this class is to have a trace utility for general and functional trace statements.
 */

public class NanoagentLogger extends Logger {

    /**
     * Each call builds a new logger with no resource bundle. Nothing here caches or shares
     * instances by name.
     */
    protected NanoagentLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }

    public static Logger getLogger(String name) {
        NanoagentLogger logger = new NanoagentLogger(name, null);
        return logger;
    }

}
