// Stand-in for the maker's map key of a URL without its host and port, optionally compared ignoring case.
package com.raldevik.util;

public class AuthorityFreeURL {
    private final String key;

    public AuthorityFreeURL(String url, boolean caseInsensitive) {
        String k = url;
        int start = url.indexOf("://");
        if (start >= 0) {
            int end = url.indexOf('/', start + 3);
            k = url.substring(0, start + 3) + (end < 0 ? "" : url.substring(end));
        }
        key = caseInsensitive ? k.toLowerCase() : k;
    }

    public boolean equals(Object o) {
        return o instanceof AuthorityFreeURL && key.equals(((AuthorityFreeURL) o).key);
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String toString() {
        return key;
    }
}
