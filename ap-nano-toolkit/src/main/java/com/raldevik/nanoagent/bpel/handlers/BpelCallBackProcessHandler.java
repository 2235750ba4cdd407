package com.raldevik.nanoagent.bpel.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo.WsdlDelegate;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;

/**
 * Handles the process a callback reaches, right after the callback endpoint (BpelCallBackHandler) in the
 * same info: a one-way CLIENT_SERVER request from the callback to the process, at the process's address
 * and with its WSDL. The process keeps its caller for the calls it makes next.
 */
public class BpelCallBackProcessHandler extends BpelProcessHandler {

    /** The callback endpoint, whose caller is on the thread. */
    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        return getCaller();
    }

    /** The process id: the path is the domain's, then the process id and its revision. */
    protected String getServiceName(InvocationInfo info) {
        String[] segments = getRequestPath(info).split("/");
        return segments[segments.length - 2];
    }

    protected String getRequestPath(InvocationInfo info) {
        return (String) info.get(PROP_PARTNER_BASEURL);
    }

    protected WsdlDelegate getWsdl(InvocationInfo info) {
        return (WsdlDelegate) info.get(PROP_PARTNER_WSDL);
    }

    /** One-way: no response removes the callers, so the process's and the callback's leave the thread here. */
    protected void requestHandled(InvocationInfo info) throws Throwable {
        if (Boolean.TRUE.equals(info.get("CALLER_SET"))) {
            ((BpelInvocationInfo) info).saveLifetimeProp(PROP_CALLER, getCDI());
            removeCaller();
            removeCaller();
        }
    }
}
