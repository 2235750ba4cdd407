/*
 * Represents an HTTP-style method name. The four standard methods are shared constants flagged
 * standard, so code can compare them by identity. Any other name becomes a fresh instance flagged
 * non-standard.
 */
package com.raldevik.nanoagent.messaging.messages;

public final class WebMethod {
    private static final String CLASS = "WebMethod";

    public static final WebMethod DELETE = new WebMethod("DELETE", true);
    public static final WebMethod GET    = new WebMethod("GET", true);
    public static final WebMethod POST   = new WebMethod("POST", true);
    public static final WebMethod PUT    = new WebMethod("PUT", true);

    private final String m_name;
    private final boolean m_standard;

    private WebMethod(String name, boolean standard) {
        m_name = name;
        m_standard = standard;
    }

    public boolean isStandard() { return m_standard; }
    public String getName()     { return m_name; }

    public String toString() {
        return CLASS + ": name=" + m_name;
    }

    /**
     * Matches case-insensitively, so "get" or "Get" returns the shared GET constant. An unknown
     * name such as "PATCH", or null, builds a new non-standard instance on each call, so two such
     * results are never identical.
     */
    public final static WebMethod valueOf(String method) {
        if ("DELETE".equalsIgnoreCase(method)) {
            return DELETE;
        } else if ("GET".equalsIgnoreCase(method)) {
            return GET;
        } else if ("PUT".equalsIgnoreCase(method)) {
            return PUT;
        } else if ("POST".equalsIgnoreCase(method)) {
            return POST;
        } else {
            return new WebMethod(method, false);
        }
    }    
}
