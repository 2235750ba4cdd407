// Stand-in for the maker's shared error helpers: a throwable's detailed message and stack trace as text.
package com.raldevik.util;

public final class Utils {
    private Utils() {
    }

    /** The class and message of t and of each of its causes. */
    public static String getDetailedErrorMessage(Throwable t) {
        StringBuilder sb = new StringBuilder(t.toString());
        for (Throwable c = t.getCause(); c != null && c != t; t = c, c = c.getCause())
            sb.append("\nCaused by: ").append(c);
        return sb.toString();
    }

    public static String getErrorStackTrace(Throwable t) {
        return StackTrace.getStackTrace(t);
    }
}
