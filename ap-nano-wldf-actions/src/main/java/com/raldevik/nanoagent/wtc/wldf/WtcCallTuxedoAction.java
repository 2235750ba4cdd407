/*
 * Records an outbound tpcall or tpacall from WebLogic to Tuxedo. preProcess builds a CLIENT
 * InvocationInfo from the captured dsession and its service-name argument, hands it to the handler
 * and stores it in INVOCATION_INFO_LOCAL. When TPACALL_FLAG is set, postProcess moves that info
 * into ASYNC_INVOCATION_INFO_MAP, keyed by the call's return value, and then clears the flag.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.WtcCallTuxedoCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.wtc.gwt.WTCService;
import weblogic.wtc.jatmi.dsession;

/**
 * Observes a tpcall or tpacall made from WebLogic over WTC to Tuxedo and
 * populates the {@link InvocationInfo} for it.
 */
public class WtcCallTuxedoAction extends BTMAroundAction implements WtcCallTuxedoCommonInfo{
    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    public void preProcess(LocalHolder holder, BTMActionState state) {
        InvocationHandler handler = getInvocationHandler();
        InvocationInfo info = null;

        try {
            // A failure here is logged and the call proceeds unobserved.
            info = populateInvocationInfo(holder, state);
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, "Failed to populate invocation info", t);
        }
        if (info != null) {
            handler.handleRequest(info);
            INVOCATION_INFO_LOCAL.set(info);
        }
    }

    public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
        // For tpacall the info is kept by the returned call descriptor until the reply arrives.
        if ((Boolean) TPACALL_FLAG.get()) {
            // This reads the info that preProcess stored, which is null if population failed.
            InvocationInfo info = (InvocationInfo)INVOCATION_INFO_LOCAL.get();
            Object returnValue = holder.ret;
            // The returned call descriptor is the key, so the reply-side code can find this info
            // later.
            ASYNC_INVOCATION_INFO_MAP.put(returnValue, info);
            INVOCATION_INFO_LOCAL.remove();
        }
        // This runs for synchronous calls too, so the flag never carries over to the next call on
        // this thread.
        TPACALL_FLAG.remove();
    }

    protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
        final Object target = getThis(holder, state);
        if (null == target) {
            getLogger().log(Level.WARNING, "Null class captured by aspect in WTC_IMPORT Logging of request");
            return null;
        }
        dsession connector = (dsession)target;
        // The argument at index 1 is taken as the target service name.
        String serviceName = (String)getParam(holder, state, 1);
        final InvocationInfo info = new InvocationInfo(null, null, null, null, "CLIENT");
        info.serviceName = serviceName;
        info.operationName = "processWTCCall";
        info.serviceNamespace = "http://oracle.tuxedo";
        info.operationNamespace = info.serviceNamespace;
        WTCService wtcService = WTCService.getWTCService();
        // The remote domain is looked up by the session's remote domain id, which yields the
        // Tuxedo network address.
        String tuxedoAddress = wtcService.getRemoteTDomain(connector.getRemoteDomainId()).getNWAddr();
        // As in the inbound action, the first two characters are dropped, so "xxhost:7001" is
        // recorded as "host:7001".
        info.put("TARGET_IP_ADDRESS", tuxedoAddress.substring(2));
        return info;
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
