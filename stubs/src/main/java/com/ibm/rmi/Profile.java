// Stand-in for the application server ORB's IOR profile: holds the host and port it points at.
package com.ibm.rmi;

public class Profile {
    private final String host;
    private final int port;

    public Profile(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
