// Stand-in for the application server's TP-monitor connector's local domain: holds its network address.
package weblogic.wtc.gwt;

public class TDMLocalTDomain {
    private final String nwAddr;

    public TDMLocalTDomain(String nwAddr) {
        this.nwAddr = nwAddr;
    }

    public String getNWAddr() {
        return nwAddr;
    }
}
