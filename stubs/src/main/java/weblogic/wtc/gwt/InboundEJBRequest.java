// Stand-in for the application server's TP-monitor connector's inbound request: holds, in private fields, its local domain and parameters.
package weblogic.wtc.gwt;

public class InboundEJBRequest {
    private final TDMLocalTDomain myLocalDomain;
    private final ServiceParameters myParam;

    public InboundEJBRequest(TDMLocalTDomain myLocalDomain, ServiceParameters myParam) {
        this.myLocalDomain = myLocalDomain;
        this.myParam = myParam;
    }
}
