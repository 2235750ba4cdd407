// Stand-in for the maker's platform helper: the printable form of a throwable.
package com.raldevik.util;

public final class PlatformObjectUtil {
    private PlatformObjectUtil() {
    }

    public static String toString(Throwable t) {
        return t.toString();
    }
}
