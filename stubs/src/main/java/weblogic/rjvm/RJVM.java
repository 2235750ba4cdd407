// Stand-in for the application server's remote JVM: holds the channel it is reached through.
package weblogic.rjvm;

import weblogic.rmi.spi.Channel;

public class RJVM {
    private final Channel remoteChannel;

    public RJVM(Channel remoteChannel) {
        this.remoteChannel = remoteChannel;
    }

    public Channel getRemoteChannel() {
        return remoteChannel;
    }
}
