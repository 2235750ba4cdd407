// Stand-in for the maker's URI helper: the scheme://host:port part of a URI and the short form of a host name.
package com.raldevik.util;

public final class UriUtil {
    private UriUtil() {
    }

    /** The part of uri before the path, or uri itself when it has no "scheme://". */
    public static String getHostPortion(String uri) {
        int start = uri.indexOf("://");
        if (start < 0)
            return uri;
        int end = uri.indexOf('/', start + 3);
        return end < 0 ? uri : uri.substring(0, end);
    }

    /** The first label of a host name; an IP address is kept whole. */
    public static String getShortHostName(String host) {
        if (host == null || host.indexOf(':') >= 0 || host.matches("[0-9.]+"))
            return host;
        int dot = host.indexOf('.');
        return dot > 0 ? host.substring(0, dot) : host;
    }
}
