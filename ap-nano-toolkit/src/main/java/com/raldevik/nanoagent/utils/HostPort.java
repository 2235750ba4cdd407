/*
 * Holds a mutable scheme, host address and port, compares and hashes on all three, and renders
 * them as a URI through UriBuilder. A separate static helper works out once which IP address the
 * container listens on and caches it. It uses double-checked lazy initialization, so container
 * information is consulted only until a value has been cached.
 */
package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.container.ContainerInformationFactory;
import com.raldevik.nanoagent.container.NanoContainerInformation;
import com.raldevik.util.StringUtil;
import com.raldevik.util.UriBuilder;
import com.raldevik.util.UriCanonicalizer;

import java.util.List;

public class HostPort {

    private String hostAddress;
    /**
     * -1 marks an unset port for objects built with the no-argument constructor.
     */
    private int port = -1;
    private String scheme;

    public HostPort() {
    }

    /**
     * Monitor that guards the first computation of containerIpAddress.
     */
    private static final String lckInitIP = "lck";
    /**
     * Cached result of getLocalIPAddress. Once it is non-null it is returned without being
     * recomputed.
     */
    private static String containerIpAddress  = null;

    

    /**
     * Returns the IP address the container listens on.
     *
     * @return host address of server
     */
    public static String getLocalIPAddress() {
        if (containerIpAddress == null) {
            synchronized (lckInitIP) {
                if (containerIpAddress == null) {
                    // Resolved address of "localhost". It is used to prefer a matching listen
                    // address and as the final fallback.
                    String localIP = UriCanonicalizer.hostToIp("localhost");
                    //
                    // get the IPs that the container is listening on
                    //
                    try {
                        NanoContainerInformation nci = ContainerInformationFactory.getInstance();
                        List ips = nci.getListenAddressIps();
                        //
                        // search for listening address that matches the local IP
                        //
                        String ip;
                        // First pass: take the listen address equal to localIP, skipping empty and
                        // local-host entries. The null check in the loop condition stops the loop
                        // as soon as a match is stored.
                        for (int i = 0; containerIpAddress == null && i < ips.size(); i++) {
                            ip = (String) ips.get(i);
                            if (!StringUtil.isEmpty(ip) && !UriCanonicalizer.isLocalHost(ip)) {
                                if (ip.equals(localIP)) {
                                	containerIpAddress = localIP;
                                }
                            }
                        }
                        //
                        // search for first acceptable IP in listening addrs list
                        //
                        for (int i = 0; containerIpAddress == null && i < ips.size(); i++) {
                            ip = (String) ips.get(i);
                            if (!StringUtil.isEmpty(ip) && !UriCanonicalizer.isLocalHost(ip)) {
                                containerIpAddress= ip;
                            }
                        }
                    } catch (Exception e) {
                        //
                        // shouldn't reasonably happen
                        //
                    }
                    //
                    // if we aren't listening on an address, use the local IP
                    //
                    if (containerIpAddress == null) {
                		// This fallback also covers the case where the container lookup threw and
                		// left containerIpAddress null.
                		containerIpAddress = localIP;
                    }
                }
            }
        }
        return containerIpAddress;
    }
    
    public HostPort(String hostAddress, int port, String scheme) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.scheme = scheme;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }

    public String getScheme() {
        return scheme;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
    
    public String toString() {
        // An unset port of -1 is passed to UriBuilder unchanged.
        return new UriBuilder(scheme, hostAddress, port).toString();
    }

	public boolean equals(Object o) {
		if (this == o) return true;
        if (!(o instanceof HostPort)) return false;

		final HostPort hostPort = (HostPort) o;

		if (port != hostPort.port) return false;
		// These comparisons are null-safe, so two null host addresses count as equal.
		if (hostAddress != null ? !hostAddress.equals(hostPort.hostAddress) : hostPort.hostAddress != null) return false;
		if (scheme != null ? !scheme.equals(hostPort.scheme) : hostPort.scheme != null) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (hostAddress != null ? hostAddress.hashCode() : 0);
		// Combines the same three fields that equals compares, using multiplier 29, so equal
		// objects get equal hashes. For example, null host, null scheme and port 80 give
		// 29*(29*0+0)+80 = 80.
		result = 29 * result + (scheme != null ? scheme.hashCode() : 0);
		result = 29 * result + port;
		return result;
	}

}
