// Stand-in for the server's TP-monitor connector's inbound request: holds its local domain, parameters and service reply.
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;

public class InboundEJBRequest {
    private final TDMLocalTDomain myLocalDomain;
    private final ServiceParameters myParam;
    private final Reply serviceReply;
    private Object sent;

    public InboundEJBRequest(TDMLocalTDomain myLocalDomain, ServiceParameters myParam, Reply serviceReply) {
        this.myLocalDomain = myLocalDomain;
        this.myParam = myParam;
        this.serviceReply = serviceReply;
    }

    public void execute() {
        if (serviceReply != null) {
            sendSuccessReply(serviceReply);
        } else {
            sendFailureReply(0, new TPException("TPESVCFAIL: service " + myParam.getInvokeInfo().getServiceName()
                    + " failed", null));
        }
    }

    public void sendSuccessReply(Reply reply) {
        sent = reply;
    }

    public void sendFailureReply(int tpurcode, TPException failure) {
        sent = failure;
    }

    /** What went back to the remote domain: the reply or the failure. */
    public Object getSent() {
        return sent;
    }
}
