// Stand-in for the application server's network channel: holds its public address, port and protocol prefix.
package weblogic.rmi.spi;

import java.net.InetAddress;

public class Channel {
    private final InetAddress publicInetAddress;
    private final int publicPort;
    private final String protocolPrefix;

    public Channel(InetAddress publicInetAddress, int publicPort, String protocolPrefix) {
        this.publicInetAddress = publicInetAddress;
        this.publicPort = publicPort;
        this.protocolPrefix = protocolPrefix;
    }

    public InetAddress getPublicInetAddress() {
        return publicInetAddress;
    }

    public int getPublicPort() {
        return publicPort;
    }

    public String getProtocolPrefix() {
        return protocolPrefix;
    }
}
