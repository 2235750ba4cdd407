/*
 * Reports an incoming request to a BPEL process to the process handler. populateInvocationInfo
 * looks up the domain URL, the WSDL manager and the process WSDL through the cube context. From
 * these it derives the base URL, conversation id, one-way flag and adapter flag, and packs them
 * with the payload into a BpelInvocationInfoImpl; any failed lookup yields null. process passes
 * the info on in SERVER mode only when it is non-null and not an adapter call.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelProcessCommonInfo;
import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.collaxa.cube.engine.core.ICubeProcess;
import com.collaxa.cube.ws.wsdl.WSDLManager;
import com.oracle.bpel.client.NormalizedMessage;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Level;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLElement;

public class BeforeInvokeMethodAction extends BpelStatelessAction implements BpelProcessCommonInfo {
    public void process(LocalHolder holder) {
        if (PROCESS_HANDLER == null) {
            LOGGER.log(Level.SEVERE, "No handler configured for the action class " + this.getClass().getName());
            return;
        }
        try {
            if (PROCESS_HANDLER.isServiceOn()) {
                InvocationInfo info = populateInvocationInfo(holder);
                if (info != null && (info.get("btm-isAdapterCall") == null ||
                                     !(Boolean)info.get("btm-isAdapterCall"))) {
                    info.setDetectionMode("SERVER");
                    PROCESS_HANDLER.handleRequest(info);
                }
            }
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "BPEL Process Handle Request Throw Exception", e);
        }
    }

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder holder) {
        // The arguments are, in order, the cube instance, the operation name, the normalized
        // message and the cube context.
        CubeInstance ci = (CubeInstance)getParam(holder, 0);
        String operationName = (String)getParam(holder, 1);
        NormalizedMessage nm = (NormalizedMessage)getParam(holder, 2);
        ICubeContext ctx = (ICubeContext)getParam(holder, 3);
        String domainUrl = "";
        // This lookup and the two WSDL lookups below each end the method with null on
        // CubeException after logging a warning, and process then reports nothing.
        try {
            domainUrl = (String)ctx.lookup("__domain-url");
        } catch (CubeException e) {
            LOGGER.log(Level.WARNING, "invocation info cannot be initialize, because " + e.getMessage(), e);
            return null;
        }
        // With domain URL D, process id Order and revision tag 1.0, baseUrl is D/Order/1.0 and the
        // WSDL URL is D/Order/1.0?WSDL; for instance id 42 the conversation id is D/Order/1.0/42.
        String baseUrl = domainUrl + "/" + ci.getProcessId() + "/" + ci.getRevisionTag();
        String wsdlVersion = ci.getRevisionTag();

        String requestPath = baseUrl;
        // The remote host is read from the normalized message's properties under
        // btm-httpRemoteHost; when it is absent, it is stored as an empty string.
        String clientAddress = (String)nm.getProperty("btm-httpRemoteHost");
        String wsdlUrl = requestPath + "?WSDL";

        WSDLManager wm = null;
        try {
            wm = (WSDLManager)ctx.lookup("__wsdl-mgr");
        } catch (CubeException e) {
            LOGGER.log(Level.WARNING, "invocation info cannot be initialize, because " + e.getMessage(), e);
            return null;
        }
        ICubeProcess cs = ci.getProcessClass();
        Definition wsdlDef = null;
        try {
            wsdlDef = wm.getProcessWSDL(cs.getId(), ctx);
        } catch (CubeException e) {
            LOGGER.log(Level.WARNING, "invocation info cannot be initialize, because " + e.getMessage(), e);
            return null;
        }

        String conversationId = requestPath+"/"+ci.getId();
        // The operation counts as one-way whenever the environment has no __is-sync-operation
        // entry; any value there, even false, makes it two-way.
        boolean isOneWay = ctx.getFromEnvironment("__is-sync-operation") == null;

        String serviceName = ci.getProcessId();       
        String serviceNamespace = wsdlDef.getQName().getNamespaceURI();
        String wsdlServiceName = "";

        Map<String, XMLElement> payload = nm.getPayload();
        QName qn = new QName(serviceNamespace, serviceName);
        // An adapter call is one whose process WSDL has no service named by the definition's
        // namespace and the process id. Only then is btm-adapterServiceName filled, with the
        // definition's local name; otherwise it stays empty.
        Boolean isAdapterCall = (wsdlDef.getService(qn) == null);
        if (isAdapterCall) {
            wsdlServiceName = wsdlDef.getQName().getLocalPart();
        }

        BpelInvocationInfoImpl info = 
                new BpelInvocationInfoImpl(holder.jp.getMethodName(), null, null, null, -1);
        info.setContext(ctx);
        info.setInstance(ci);

        info.put("btm-baseUrl", baseUrl);
        info.put("btm-requestPath", requestPath);
        info.put("btm-conversationId", conversationId);
        info.put("btm-clientAddress", clientAddress == null ? "" : clientAddress);
        info.put("btm-operationName", operationName);
        // The operation namespace is always left empty here.
        info.put("btm-operationNamespace", "");

        info.put("btm-serviceName", serviceName);
        info.put("btm-adapterServiceName", wsdlServiceName);
        info.put("btm-serviceNamespace", serviceNamespace);
        info.put("btm-requestPath", requestPath);
        info.put("btm-oneway", isOneWay);
        info.put("btm-isAdapterCall", isAdapterCall);
        info.put("btm-message", info.new BpelMessageDelegate(payload));
        info.put("btm-wsdl", info.new BpelWsdlDelegate(wsdlUrl, wsdlDef, wsdlVersion));
        // The FINER guard keeps these string concatenations from running when that level is off.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.log(Level.FINER, "populating invocationInfo for the BPEL process endpoint is done");
            LOGGER.log(Level.FINER, "operation name=" + operationName);
            LOGGER.log(Level.FINER, "service name=" + serviceName);
            LOGGER.log(Level.FINER, "service namespace=" + serviceNamespace);
            LOGGER.log(Level.FINER, "request path=" + requestPath);
            LOGGER.log(Level.FINER, "is oneway=" + isOneWay);
        }
        return info;
    }

    protected InvocationHandler getInvocationHandler() {
        return PROCESS_HANDLER;
    }
}
