// Stand-in for the server's TP-monitor connector's domain session: holds its domains and the remote services' replies.
package weblogic.wtc.jatmi;

import java.util.Map;

import weblogic.wtc.gwt.TuxedoCallDescriptor;

public class dsession {
    private final String remoteDomainId;
    private final String localDomainName;
    private final Map<String, Reply> services;

    public dsession(String remoteDomainId, String localDomainName, Map<String, Reply> services) {
        this.remoteDomainId = remoteDomainId;
        this.localDomainName = localDomainName;
        this.services = services;
    }

    public String getRemoteDomainId() {
        return remoteDomainId;
    }

    public String get_local_domain_name() {
        return localDomainName;
    }

    public Reply tpcall(String svc, String data, int flags) throws TPException {
        return tpgetrply_internal(new ReqOid(tpacall_internal(null, svc, data, flags)), flags);
    }

    public CallDescriptor tpacall(Object replyTo, String svc, String data, int flags) throws TPException {
        return tpacall_internal(replyTo, svc, data, flags);
    }

    public CallDescriptor tpacall_internal(Object replyTo, String svc, String data, int flags) throws TPException {
        return new Acall(svc, data);
    }

    public Reply tpgetrply(CallDescriptor cd, int flags) throws TPException {
        return tpgetrply_internal(new ReqOid(((TuxedoCallDescriptor) cd).getCallDescriptor()), flags);
    }

    /** The remote domain's reply to the call, or its failure when it offers no such service. */
    public Reply tpgetrply_internal(ReqOid oid, int flags) throws TPException {
        Acall call = (Acall) oid.getReqReturn();
        Reply reply = services.get(call.svc);
        if (reply == null) {
            throw new TPException("TPENOENT: no service " + call.svc + " in remote domain " + remoteDomainId,
                    new Reply(call.data));
        }
        return reply;
    }

    private static final class Acall implements CallDescriptor {
        final String svc;
        final String data;

        Acall(String svc, String data) {
            this.svc = svc;
            this.data = data;
        }
    }
}
