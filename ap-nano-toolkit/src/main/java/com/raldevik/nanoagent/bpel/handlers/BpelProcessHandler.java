package com.raldevik.nanoagent.bpel.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelCommonInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo;
import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo.MessageDelegate;
import com.raldevik.nanoagent.bpel.bootstrap.BpelInvocationInfo.WsdlDelegate;
import com.raldevik.nanoagent.bpel.messages.BpelRequestMessage;
import com.raldevik.nanoagent.bpel.messages.BpelResponseMessage;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the process engine's endpoints: a process called by its clients (SERVER), the calls a process
 * makes to its partners (CLIENT). The actions describe each call in the invocation info's "btm-" keys.
 * A reply or fault comes later in a new info that names the conversation of its request; the request's
 * caller travels with the process instance as its lifetime property "__btm_caller".
 */
public class BpelProcessHandler extends BaseInvocationHandler implements BpelCommonInfo {

    /** Requests whose reply, fault or callback comes in another info, by conversation id; shared by the engine's handlers. */
    private static final Map<String, InvocationInfo> conversations = new ConcurrentHashMap<String, InvocationInfo>();

    public BpelProcessHandler() {
        init(EndpointGenre.getOrCreateInstance("urn:com.raldevik.servicegenres:SOA_BPEL", "SOA_BPEL", "SOA"),
                ServiceGenre.WEB_SERVICE);
    }

    public void handleRequest(InvocationInfo info) {
        info.operationName = (String) info.get(PROP_OPERATIONNAME);
        info.operationNamespace = (String) info.get(PROP_OPERATIONNAMESPACE);
        info.serviceName = getServiceName(info);
        info.serviceNamespace = (String) info.get(PROP_SERVICENAMESPACE);
        info.setDiscoveryIdentifier(getDiscoveryKey(info));
        handleRequestCommon(info);
        String conversationId = (String) info.get(PROP_CONVERSATIONID);
        if (info.get(MESSAGE_PROCESSOR_PROPERTY) != null && conversationId != null
                && (getDetectionMode(info) == DetectionMode.SERVER || Boolean.TRUE.equals(info.get(PROP_NONBLOCKING)))) {
            conversations.put(conversationId, info);
        }
        try {
            requestHandled(info);
        } catch (Throwable t) {
            logThrowable(t);
        }
    }

    /** A served request's caller stays with the instance, for the calls the process makes later. */
    protected void requestHandled(InvocationInfo info) throws Throwable {
        if (getDetectionMode(info) == DetectionMode.SERVER && Boolean.TRUE.equals(info.get("CALLER_SET"))) {
            ((BpelInvocationInfo) info).saveLifetimeProp(PROP_CALLER, getCDI());
        }
    }

    public void handleResponse(InvocationInfo info, Object result) {
        Object fault = info.get(PROP_FAULT);
        if (fault != null) {
            handleFaultCommon(getRequest(info), (Throwable) fault);
        } else {
            handleResponseCommon(getRequest(info), result);
        }
    }

    public void handleFault(InvocationInfo info, Throwable fault) {
        handleFaultCommon(getRequest(info), fault);
    }

    /** The info of the request a response belongs to: the response's own where the request was handled in it. */
    private InvocationInfo getRequest(InvocationInfo info) {
        if (info.get(MESSAGE_PROCESSOR_PROPERTY) != null) {
            return info;
        }
        InvocationInfo request = conversations.remove((String) info.get(PROP_CONVERSATIONID));
        return request != null ? request : info;
    }

    /** The caller the actions copied from the process instance into the info, if any. */
    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        String caller = (String) info.get(PROP_CALLER);
        return caller == null ? null : CallerDependencyInfo.rehydrate(caller, getService().getAgentConfiguration());
    }

    protected String getServiceName(InvocationInfo info) {
        return (String) info.get(PROP_SERVICENAME);
    }

    protected String getRequestPath(InvocationInfo info) {
        return (String) info.get(PROP_REQUESTPATH);
    }

    protected WsdlDelegate getWsdl(InvocationInfo info) {
        return (WsdlDelegate) info.get(PROP_WSDL);
    }

    /** The WSDL's location where it has one, else the endpoint's path. */
    private String getDiscoveryKey(InvocationInfo info) {
        WsdlDelegate wsdl = getWsdl(info);
        return wsdl != null && wsdl.getWsdlUrl() != null ? wsdl.getWsdlUrl() : getRequestPath(info);
    }

    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPreContext)
            throws Throwable {
        MessageServiceBase service = (MessageServiceBase) info.getService();
        String path = getRequestPath(info);
        return new BpelRequestMessage(epGenre, info, service.getAgentConfiguration(), getCDI(info),
                getDetectionMode(info), path, info.get(PROP_CLIENTADDRESS, HostPort.getLocalIPAddress()),
                path.substring(0, path.indexOf(':')).toUpperCase(), SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME,
                Boolean.TRUE.equals(info.get(PROP_ONEWAY)), getContent(info.get(PROP_MESSAGE)));
    }

    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
        return new BpelResponseMessage(epGenre, getContent(result), collectsMessages(info));
    }

    protected IResponseMessage createFaultMessage(InvocationInfo info, Object fault) throws Throwable {
        Throwable t = (Throwable) fault;
        return new BpelResponseMessage(epGenre, t.getClass().getName(), t.getMessage(), t, collectsMessages(info));
    }

    private static boolean collectsMessages(InvocationInfo info) {
        return ((IMessageProcessor) info.get(MESSAGE_PROCESSOR_PROPERTY)).shouldCollectMessages();
    }

    private static String getContent(Object message) throws Throwable {
        return message == null ? null : ((MessageDelegate) message).getMessageContent();
    }

    /** Sends the WSDL the process engine holds for the endpoint. */
    protected void doDiscovery(InvocationInfo info, IRequestMessage request, MessageServiceBase service)
            throws Throwable {
        doDiscovery(info, request, service, null, null, null, null, getWsdl(info).getWsdlContent(), false, null,
                null, null, null, getDiscoveryKey(info));
    }
}
