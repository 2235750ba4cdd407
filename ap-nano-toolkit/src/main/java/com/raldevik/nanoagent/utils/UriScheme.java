/*
 * Keeps a shared, synchronized registry that maps lower-case scheme strings to UriScheme
 * instances, seeded with HTTP and HTTPS. Lookups from a string, URI, URL or UriBuilder lower-case
 * the input and return the registered instance or UNKNOWN, which is never put in the map.
 * Instances are compared by identity, so a scheme must be registered before a lookup returns
 * anything but UNKNOWN.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.util.UriBuilder;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UriScheme {

    //Predefined HTTP and HTTPS schemes
    public static final UriScheme HTTP = new UriScheme("http");
    public static final UriScheme HTTPS = new UriScheme("https");

    private static Map schemes = Collections.synchronizedMap(new HashMap());
    static {
        schemes.put(HTTP.scheme, HTTP);
        schemes.put(HTTPS.scheme, HTTPS);
    }
    //unknown - special scheme
    public static UriScheme UNKNOWN = new UriScheme("unknown");

    /**
     * Always builds a new instance and replaces any entry under the same key, so registering
     * "HTTPS" makes later lookups of "https" return an object that is not HTTPS, and its
     * toValidSchemeString then gives "http"; null or empty input throws.
     */
    public static UriScheme registerScheme(String scheme) {
        if(scheme!=null && scheme.length()>0) {
            scheme = scheme.toLowerCase();
            UriScheme uriScheme = new UriScheme(scheme);
            //register the scheme
            schemes.put(scheme, uriScheme);
            return uriScheme;
        }
        throw new IllegalArgumentException("Can not register an empty scheme:"+scheme);
    }

    private String scheme;

    private UriScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return scheme;
    }

    /**
     * Returns the scheme if it is HTTP or HTTPS, otherwise http.
     * @return string representation of the uri Scheme
     */
    public String toValidSchemeString() {
        // Identity test against the two seeded instances, e.g. a registered "ftp" or UNKNOWN both
        // yield "http".
        if( (this == HTTP) || (this == HTTPS) ) {
            return scheme;
        } else {
            return HTTP.toString();
        }
    }

    public static UriScheme getScheme(String scheme) {
        return stringToScheme(scheme);
    }

    public static UriScheme getScheme(URI uri) {
        return stringToScheme(uri.getScheme());
    }

    public static UriScheme getScheme(UriBuilder uriBldr) {
        return stringToScheme(uriBldr.getScheme());
    }

    public static UriScheme getScheme(URL url) {
        return stringToScheme(url.getProtocol());
    }

    private static UriScheme stringToScheme(String scheme) {
        if(scheme!=null && scheme.length()>0) {
            scheme = scheme.toLowerCase();
            // Iterating a synchronized map's key set needs the map's own lock, held here for the
            // whole loop; e.g. "FTP" becomes "ftp" and gives UNKNOWN unless it was registered.
            synchronized(schemes) {
            for(Iterator iterator = schemes.keySet().iterator(); iterator.hasNext(); ) {
                String sch = (String)iterator.next();
                if(scheme.equals(sch)) {
                    return (UriScheme)schemes.get(sch);
                }
            }
            }
        }
        return UNKNOWN;
    }
}
