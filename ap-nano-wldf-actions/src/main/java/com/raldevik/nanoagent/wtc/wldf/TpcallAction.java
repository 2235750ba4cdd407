/*
 * Tracks a synchronous Tuxedo tpcall as an outgoing client call. preProcess builds an
 * InvocationInfo from the intercepted dsession and the call's arguments, reports the request,
 * saves the info in the action state and sets TPACALL_FLAG. postProcess reads the info back from
 * the state. It reports a fault if the call threw; otherwise it reports the return value.
 * TpacallAction reuses preProcess, reads the service name from another argument, sets the flag to
 * true and defers the reply.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.TpcallCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.wtc.gwt.WTCService;
import weblogic.wtc.jatmi.dsession;

public class TpcallAction extends BTMAroundAction implements TpcallCommonInfo {

    @Override
    public void preProcess(LocalHolder holder, BTMActionState state) {
        InvocationHandler handler = getInvocationHandler();

        InvocationInfo invocationInfo = null;
        try {
            invocationInfo = populateInvocationInfo(holder, state);
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING,
                    "Failed to fetch tpcall() invocation. " +
                            "Current tpcall() will not be observed by btm.", e);
        }

        if (invocationInfo != null) {
            handler.handleRequest(invocationInfo);
            // state.context carries the info from preProcess to postProcess of the same call. When
            // it is null, postProcess returns without reporting.
            state.context = invocationInfo;
            // Here the flag is set to false; TpacallAction overrides this method to set it to
            // true.
            setTpacallFlag();
        }
    }

    @Override
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {

        InvocationHandler handler = getInvocationHandler();
        InvocationInfo invocationInfo = (InvocationInfo) state.context;

        if (invocationInfo == null) {
            return;
        }

        if (t != null) {
            // dealFaultRequest
            handler.handleFault(invocationInfo, t);
        } else {
            // dealNormalResponse
            Object ret = holder.ret;
            handler.handleResponse(invocationInfo, ret);
        }
    }

    protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {

        // getThis gives the object the hooked method was invoked on. A null target returns null,
        // so preProcess skips the call.
        Object target = getThis(holder, state);
        if (null == target) {
            getLogger().log(Level.WARNING, "Null class captured by aspect in WTC_IMPORT Logging of request");
            return null;
        }

        dsession connector = (dsession) target;
        // The remote access point id comes from WTCService, looked up by the connector's remote
        // domain id. The local one comes straight from the connector.
        String remoteAccessPoint =
                WTCService.getWTCService().getRemoteTDomain(connector.getRemoteDomainId()).getAccessPointId();
        String localAccessPoint = connector.get_local_domain_name();
        String serviceName = getServiceName(holder, state);

        // The service name comes from the call's argument. The namespace and the operation name
        // "callTuxedo" are fixed, and the operation namespace copies the service namespace.
        InvocationInfo invocationInfo = new InvocationInfo(null, null, null, WtcCallTuxedoService.class, "CLIENT_SERVER");
        invocationInfo.serviceName = serviceName;
        invocationInfo.serviceNamespace = "http://oracle.weblogic.wtc";
        invocationInfo.operationName = "callTuxedo";
        invocationInfo.operationNamespace = invocationInfo.serviceNamespace;
        invocationInfo.put("REMOTE_ACCESS_POINT_ID", remoteAccessPoint);
        invocationInfo.put("LOCAL_ACCESS_POINT_ID", localAccessPoint);
        return invocationInfo;
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    protected String getServiceName(LocalHolder holder, BTMActionState state) {
        // Argument index 0 holds the service name for tpcall; TpacallAction reads index 1 instead.
        return (String) getParam(holder, state, 0);
    }

    protected void setTpacallFlag() {
        TPACALL_FLAG.set(false);
    }
}
