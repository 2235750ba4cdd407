/*
 * Records an inbound call that arrives from Tuxedo over WTC. preProcess builds an InvocationInfo
 * from the captured InboundEJBRequest, hands it to the handler and keeps it in
 * INVOCATION_INFO_LOCAL, and postProcess clears that thread-local. The InvocationInfo carries the
 * service name, the local domain port and, where the runtime allows it, the ECID. These values are
 * read through private or public fields, using Field handles that the static initializer resolves
 * once and every call shares.
 */
package com.raldevik.nanoagent.wtc.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.wtc.bootstrap.TuxedoCallWtcCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import weblogic.wtc.gwt.InboundEJBRequest;
import weblogic.wtc.gwt.ServiceParameters;
import weblogic.wtc.gwt.TDMLocalTDomain;
import weblogic.wtc.jatmi.InvokeInfo;
import weblogic.wtc.jatmi.MetaTcb;
import weblogic.wtc.jatmi.tcm;

public class TuxedoCallWtcAction extends BTMAroundAction implements TuxedoCallWtcCommonInfo {
    private static final Pattern COLON_PATTERN = Pattern.compile(":");
    /**
     * Each handle stays null if its lookup fails, so a later get() on it throws; preProcess
     * catches that and skips the call.
     */
    private static Field localDomainField;
    private static Field requestParamField;
    private static Field metaField;
    /**
     * Set to true only when the tfmh class exposes a public meta field, so that ECID extraction is
     * attempted only then.
     */
    private static boolean canGetECID = false;

    static {
        try {
            Class<InboundEJBRequest> inboundEjbRequestClass = InboundEJBRequest.class;
            localDomainField = inboundEjbRequestClass.getDeclaredField("myLocalDomain");
            localDomainField.setAccessible(true);
            requestParamField = inboundEjbRequestClass.getDeclaredField("myParam");
            requestParamField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
            LOGGER.log(Level.WARNING, "Failed to get necessary info from WTC classes.");
        } catch (SecurityException ignored) {
            LOGGER.log(Level.WARNING, "Failed to get necessary info from WTC classes.");
        }

        // This lookup is separate from the one above, so a runtime without tfmh.meta still
        // supports service name and port capture.
        try {
            Class<?> tfmhClass = Class.forName("weblogic.wtc.jatmi.tfmh");
            metaField = tfmhClass.getField("meta");
            if (metaField != null) {
                canGetECID = true;
            }
        } catch (ClassNotFoundException ignored) {
            LOGGER.log(Level.WARNING, "Failed to check if btm get ECID passed from Tuxedo.");
        } catch (NoSuchFieldException ignored) {
            LOGGER.log(Level.FINE, "Current Weblogic version doesn't support pass ECID from tuxedo to Weblogic.");
            canGetECID = false;
        }
    }

    public void preProcess(LocalHolder holder, BTMActionState state) {
        InvocationHandler handler = getInvocationHandler();
        InvocationInfo info = null;
        try {
            // Any Throwable is caught here, including errors from a failed reflective lookup or a
            // short address, so the intercepted WTC call goes on unobserved instead of failing.
            info = populateInvocationInfo(holder, state);
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, "Failed to fetch current tpcall() or tpacall() invocation. Current call will not be observed.", t);
        }
        // The info is published only after the handler has seen it, and never on failure, so
        // INVOCATION_INFO_LOCAL holds either a handled request or nothing.
        if (info != null) {
            handler.handleRequest(info);
            INVOCATION_INFO_LOCAL.set(info);
        }
    }

    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        // Removing the thread-local stops a pooled thread from carrying this request's info into
        // the next call it serves.
        INVOCATION_INFO_LOCAL.remove();
    }

    /**
     * Populates a new {@link InvocationInfo} from the captured
     * {@link weblogic.wtc.gwt.InboundEJBRequest}.
     *
     * @param holder The holder of the captured {@link weblogic.wtc.gwt.InboundEJBRequest} instance
     * when executing methods of interest.
     * @param state The {@link BTMActionState} instance that stores the captured
     * parameters.
     * @return A new {@link InvocationInfo}, or {@code null} if the request could not be read
     */
    protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
        final Object target = getThis(holder, state);
        if (null == target) {
            getLogger().log(Level.WARNING, "Null class captured by aspect in WTC_IMPORT Logging of request");
            return null;
        }
        InboundEJBRequest request = (InboundEJBRequest) target;
        String serviceName;
        String localDomainPort;
        String ecid = null;
        try {
            // The service parameters come from the private myParam field, and the service name
            // comes from their InvokeInfo.
            InvokeInfo invokeInfo = ((ServiceParameters)requestParamField.get(request)).getInvokeInfo();
            serviceName = invokeInfo.getServiceName();
            // The ECID stays null when the runtime lacks tfmh.meta, when there is no service
            // message, or when the meta or its body is null; it is still put into the info as
            // null.
            if (canGetECID && invokeInfo.getServiceMessage() != null) {
                tcm meta = (tcm)metaField.get(invokeInfo.getServiceMessage());
                if (meta != null && meta.body != null) {
                    ecid = ((MetaTcb)meta.body).getECID();
                }
            }

            // The local domain comes from the private myLocalDomain field, and its network address
            // is reduced to the port only.
            String localDomainIp = ((TDMLocalTDomain)localDomainField.get(request)).getNWAddr();
            localDomainPort = getLocalDomainPort(localDomainIp);
        } catch (IllegalArgumentException ignored) {
            LOGGER.log(Level.WARNING, "Failed to get WTC serviceName or port. The argument is illegal.");
            return null;
        } catch (IllegalAccessException ignored) {
            LOGGER.log(Level.WARNING, "Failed to get WTC serviceName or port. Illegal to access the WTC parameters.");
            return null;
        }
        // The class argument marks this as the TuxedoCallWtcService operation on the SERVER side;
        // the service namespace and operation name are fixed, and only the service name varies per
        // call.
        final InvocationInfo info = new InvocationInfo(null, null, null, TuxedoCallWtcService.class, "SERVER");
        info.serviceName = serviceName;
        info.serviceNamespace = "http://oracle.weblogic.wtc";
        info.operationName = "processTuxedoCall";
        info.operationNamespace = info.serviceNamespace;

        info.put("LOCAL_DOMAIN_PORT", localDomainPort);
        info.put("ECID", ecid);


        return info;
    }

    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    // The network address has a two-character prefix followed by host:port.
    private static String getLocalDomainPort(String localDomainIp) {
        // Example: for "xxhost:7001", substring(2) gives "host:7001", the split gives ["host",
        // "7001"], and "7001" is returned.
        String ip = localDomainIp.substring(2);
        String[] ps = COLON_PATTERN.split(ip);
        // If the address has no colon after the prefix, this index throws
        // ArrayIndexOutOfBoundsException, which the catch in preProcess absorbs.
        String port = ps[1];
        return port;
    }
}
