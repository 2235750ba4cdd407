// Stand-in for the application server's JVM id: holds the JVM's public address, port, listen ports and locality.
package weblogic.rjvm;

public class JVMID {
    private final String publicAddress;
    private final int publicPort;
    private final int[] ports;
    private final boolean local;

    public JVMID(String publicAddress, int publicPort, int[] ports, boolean local) {
        this.publicAddress = publicAddress;
        this.publicPort = publicPort;
        this.ports = ports;
        this.local = local;
    }

    public String getPublicAddress() {
        return publicAddress;
    }

    public int getPublicPort() {
        return publicPort;
    }

    public int[] ports() {
        return ports;
    }

    public boolean isLocal() {
        return local;
    }
}
