package com.raldevik.nanoagent.utils;

public final class NETUtils {
    private static boolean _apDoNotTranslate;

    /**
     * Utility constructor
     * Require a private constructor prevent this class from being instantiated
     */
    private NETUtils() {
    }

    /**
     * Always returns the empty string, so appending it adds nothing.
     */
    public static String getProcessIdSuffix() {
        return "";
    }


}
