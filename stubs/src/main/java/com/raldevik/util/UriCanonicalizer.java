// Stand-in for the maker's URI canonicalizer: one spelling for a URI (host names, default ports, paths) and local-host tests.
package com.raldevik.util;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

public final class UriCanonicalizer {
    private UriCanonicalizer() {
    }

    /** Names this machine by, in place of its local-host names. */
    private static final String CANONICAL_LOCAL_HOST_PROPERTY = "com.raldevik.UriCanonicalizer.CanonicalLocalHost";

    private static volatile Set<String> localHosts;
    private static volatile String canonicalLocalHost;

    /** (Re)reads the names and addresses of this machine and the canonical local host property. */
    public static synchronized void initLocalHostAddreses() {
        Set<String> names = new HashSet<String>();
        names.add("localhost");
        String canonical = System.getProperty(CANONICAL_LOCAL_HOST_PROPERTY);
        try {
            InetAddress local = InetAddress.getLocalHost();
            names.add(local.getHostName().toLowerCase());
            names.add(local.getCanonicalHostName().toLowerCase());
            names.add(local.getHostAddress());
            if (canonical == null)
                canonical = local.getCanonicalHostName();
        } catch (UnknownHostException e) {
            if (canonical == null)
                canonical = "localhost";
        }
        names.add(canonical.toLowerCase());
        canonicalLocalHost = canonical;
        localHosts = names;
    }

    private static Set<String> localHosts() {
        if (localHosts == null)
            initLocalHostAddreses();
        return localHosts;
    }

    /** True for a loopback or wildcard address and for the names and addresses of this machine. */
    public static boolean isLocalHost(String host) {
        if (host == null)
            return false;
        String h = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        if (localHosts().contains(h.toLowerCase()))
            return true;
        if (!h.matches("[0-9.]+") && h.indexOf(':') < 0)
            return false;
        try {
            InetAddress a = InetAddress.getByName(h);
            return a.isLoopbackAddress() || a.isAnyLocalAddress() || localHosts().contains(a.getHostAddress());
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /** The fully qualified name of host (the canonical local host for a local one), or host itself when unknown. */
    public static String hostToFQN(String host) {
        if (isLocalHost(host)) {
            localHosts();
            return canonicalLocalHost;
        }
        try {
            return InetAddress.getByName(host).getCanonicalHostName();
        } catch (UnknownHostException e) {
            return host;
        }
    }

    /** The IP address of host (this machine's own address for a local one), or host itself when unknown. */
    public static String hostToIp(String host) {
        try {
            return (isLocalHost(host) ? InetAddress.getByName(hostToFQN(host)) : InetAddress.getByName(host)).getHostAddress();
        } catch (UnknownHostException e) {
            return host;
        }
    }

    /** The URI with only its host replaced by the host's canonical name. */
    public static String canonicalizeHost(String uri) throws URISyntaxException {
        return canonicalize(uri, true, false, false, true);
    }

    public static String canonicalize(String uri) throws URISyntaxException {
        return canonicalize(uri, true, false, false, false);
    }

    /**
     * The canonical form of uri: scheme and host in lower case, the path normalized (no "." or ".."
     * segments). fqnHost: the host becomes its fully qualified name. lowerCasePath: the path is
     * lower-cased too. dropQuery: query and fragment are left out. keepDefaultPort: a port equal to
     * the scheme's default (http 80, https 443) is kept; otherwise it is left out. A URI without a
     * host (such as urn:x) keeps all but the case of its scheme.
     */
    public static String canonicalize(String uri, boolean fqnHost, boolean lowerCasePath, boolean dropQuery,
                                      boolean keepDefaultPort) throws URISyntaxException {
        URI u = new URI(uri.trim());
        String scheme = u.getScheme() == null ? null : u.getScheme().toLowerCase();
        if (u.isOpaque() || u.getHost() == null)
            return scheme == null ? u.normalize().toString() : scheme + uri.trim().substring(scheme.length());
        String host = u.getHost().toLowerCase();
        if (fqnHost)
            host = hostToFQN(host.startsWith("[") ? host.substring(1, host.length() - 1) : host).toLowerCase();
        if (host.indexOf(':') >= 0 && !host.startsWith("["))
            host = "[" + host + "]";
        int port = u.getPort();
        if (!keepDefaultPort && (("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443)))
            port = -1;
        String path = u.normalize().getRawPath();
        if (lowerCasePath && path != null)
            path = path.toLowerCase();
        StringBuilder sb = new StringBuilder();
        if (scheme != null)
            sb.append(scheme).append(':');
        sb.append("//");
        if (u.getRawUserInfo() != null)
            sb.append(u.getRawUserInfo()).append('@');
        sb.append(host);
        if (port != -1)
            sb.append(':').append(port);
        if (path != null)
            sb.append(path);
        if (!dropQuery && u.getRawQuery() != null)
            sb.append('?').append(u.getRawQuery());
        if (!dropQuery && u.getRawFragment() != null)
            sb.append('#').append(u.getRawFragment());
        return sb.toString();
    }
}
