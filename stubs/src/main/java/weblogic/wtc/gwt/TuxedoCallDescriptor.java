// Stand-in for the application server's TP-monitor connector's outer call descriptor: wraps the session's descriptor.
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.CallDescriptor;

public class TuxedoCallDescriptor implements CallDescriptor {
    private final CallDescriptor callDescriptor;

    public TuxedoCallDescriptor(CallDescriptor callDescriptor) {
        this.callDescriptor = callDescriptor;
    }

    public CallDescriptor getCallDescriptor() {
        return callDescriptor;
    }
}
