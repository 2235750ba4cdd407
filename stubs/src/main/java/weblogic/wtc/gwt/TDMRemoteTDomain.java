// Stand-in for the application server's TP-monitor connector's remote domain: holds its access point id and network address.
package weblogic.wtc.gwt;

public class TDMRemoteTDomain {
    private final String accessPointId;
    private final String nwAddr;

    public TDMRemoteTDomain(String accessPointId, String nwAddr) {
        this.accessPointId = accessPointId;
        this.nwAddr = nwAddr;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public String getNWAddr() {
        return nwAddr;
    }
}
