// Stand-in for the application server's TP-monitor connector's service parameters: holds the invocation they carry.
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.InvokeInfo;

public class ServiceParameters {
    private final InvokeInfo invokeInfo;

    public ServiceParameters(InvokeInfo invokeInfo) {
        this.invokeInfo = invokeInfo;
    }

    public InvokeInfo getInvokeInfo() {
        return invokeInfo;
    }
}
