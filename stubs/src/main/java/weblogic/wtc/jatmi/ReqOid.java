// Stand-in for the application server's TP-monitor connector's request id: holds the descriptor its reply returns to.
package weblogic.wtc.jatmi;

public class ReqOid {
    private final CallDescriptor reqReturn;

    public ReqOid(CallDescriptor reqReturn) {
        this.reqReturn = reqReturn;
    }

    public CallDescriptor getReqReturn() {
        return reqReturn;
    }
}
