// Stand-in for the maker's stack trace helper: the trace of a throwable or of the current thread as text.
package com.raldevik.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTrace {
    private StackTrace() {
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** The stack of the calling thread. */
    public static String getStackTrace() {
        return getStackTrace(new Throwable("Current stack"));
    }
}
