// Stand-in for the instrumentation engine: only what the project calls or implements; no weaving.
package com.oracle.btm.repackaged.instrumentor.debug;

import java.util.logging.Logger;

public class DebugLogger {
    private static final Repository DEFAULT = new Repository();

    public static Repository getDefaultDebugLoggerRepository() {
        return DEFAULT;
    }

    public static class Repository {
        private Logger logger;

        public void setLogger(Logger logger) {
            this.logger = logger;
        }
    }
}
