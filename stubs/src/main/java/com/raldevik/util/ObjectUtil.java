// Stand-in for the maker's shared object helpers: the measurement clock, messages, null-safe equality and XML escaping.
package com.raldevik.util;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    private static final long baseMillis = System.currentTimeMillis();
    private static final long baseNanos = System.nanoTime();
    private static volatile boolean nanoTimeDisabled;

    /**
     * Wall-clock milliseconds measured with System.nanoTime from a start taken at class load. When the
     * nanosecond clock drifts more than a second from the wall clock it is dropped for the wall clock.
     */
    public static long currentTimeMillis() {
        long wall = System.currentTimeMillis();
        if (nanoTimeDisabled)
            return wall;
        long t = baseMillis + (System.nanoTime() - baseNanos) / 1000000L;
        if (Math.abs(t - wall) > 1000L) {
            nanoTimeDisabled = true;
            return wall;
        }
        return t;
    }

    public static boolean isNanoTimeDisabled() {
        return nanoTimeDisabled;
    }

    public static boolean isDotNet() {
        return false;
    }

    /** The throwable's message, or its class name when it has none. */
    public static String getMessage(Throwable t) {
        String msg = t.getMessage();
        return msg != null ? msg : t.getClass().getName();
    }

    /** The message of t followed by those of its causes. */
    public static String getMessageWithCause(Throwable t) {
        StringBuilder sb = new StringBuilder(getMessage(t));
        for (Throwable c = t.getCause(); c != null && c != t; t = c, c = c.getCause())
            sb.append("; caused by ").append(c.getClass().getName()).append(": ").append(getMessage(c));
        return sb.toString();
    }

    public static boolean equals2(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Folds the hash of o (0 for null) into seed. */
    public static int hashCode(Object o, int seed) {
        return seed * 31 + (o == null ? 0 : o.hashCode());
    }

    /**
     * Appends s to out with the XML special characters replaced by entities; a non-zero mode (such as
     * XMLCreator.ESCAPE_NO_QUOTE) leaves quotes as they are.
     */
    public static void xmlEscape(StringBuffer out, String s, int mode) {
        if (s == null)
            return;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append(mode == 0 ? "&quot;" : "\""); break;
            case '\'': out.append(mode == 0 ? "&apos;" : "'"); break;
            default: out.append(c);
            }
        }
    }
}
