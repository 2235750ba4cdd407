// Stand-in for the maker's mutable URI: scheme, host, port and path to read and change, then rebuild.
package com.raldevik.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UriBuilder {
    private String scheme;
    private String userInfo;
    private String host;
    private int port = -1;
    private String path;
    private String query;
    private String fragment;

    public UriBuilder(String uri) throws URISyntaxException {
        URI u = new URI(uri);
        scheme = u.getScheme();
        userInfo = u.getUserInfo();
        host = u.getHost();
        port = u.getPort();
        path = u.isOpaque() ? u.getSchemeSpecificPart() : u.getPath();
        query = u.getQuery();
        fragment = u.getFragment();
    }

    public UriBuilder(String scheme, String host, int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    /** The URI of the parts, with characters that a URI may not hold escaped. */
    public URI getUri() throws URISyntaxException {
        if (host == null && path != null && !path.startsWith("/") && scheme != null)
            return new URI(scheme, path, fragment);
        return new URI(scheme, userInfo, host, port, path, query, fragment);
    }

    /** The parts as they are, unescaped. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (scheme != null)
            sb.append(scheme).append(':');
        if (host != null) {
            sb.append("//");
            if (userInfo != null)
                sb.append(userInfo).append('@');
            sb.append(host.indexOf(':') >= 0 && !host.startsWith("[") ? "[" + host + "]" : host);
            if (port != -1)
                sb.append(':').append(port);
        }
        if (path != null)
            sb.append(path);
        if (query != null)
            sb.append('?').append(query);
        if (fragment != null)
            sb.append('#').append(fragment);
        return sb.toString();
    }
}
