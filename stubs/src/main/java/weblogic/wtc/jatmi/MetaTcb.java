// Stand-in for the application server's TP-monitor connector's meta control block: holds the ECID passed with a call.
package weblogic.wtc.jatmi;

public class MetaTcb {
    private final String ecid;

    public MetaTcb(String ecid) {
        this.ecid = ecid;
    }

    public String getECID() {
        return ecid;
    }
}
