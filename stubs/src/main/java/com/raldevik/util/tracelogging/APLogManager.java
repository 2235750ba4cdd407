// Stand-in for the maker's log manager: loggers of java.util.logging, or of the provider once one is set.
package com.raldevik.util.tracelogging;

import java.util.logging.Logger;

public final class APLogManager {
    private APLogManager() {
    }

    private static volatile APLoggerProvider provider;

    /** Sets the provider of all later loggers; a second provider is refused with IllegalStateException. */
    public static synchronized void setProvider(APLoggerProvider p) {
        if (provider != null)
            throw new IllegalStateException("A logger provider is already set");
        provider = p;
    }

    public static Logger getLogger(String name) {
        APLoggerProvider p = provider;
        Logger l = p == null ? null : p.findCreateLogger(name);
        return l != null ? l : Logger.getLogger(name);
    }
}
