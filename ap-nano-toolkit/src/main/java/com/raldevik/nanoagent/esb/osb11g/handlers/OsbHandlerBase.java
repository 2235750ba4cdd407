package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bpel.messages.BpelRequestMessage;
import com.raldevik.nanoagent.bpel.messages.BpelResponseMessage;
import com.raldevik.nanoagent.discovery.DiscoveryHelper;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.sdk.wsdl.OperationSourceWsdlCreator;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.OperationMapperFactory;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.pipeline.PipelineException;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.transports.TransportSendListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the service bus's handlers. The actions hand over only host objects; a handler describes the
 * request in an OsbServiceInvocation that the info serves its request and discovery views from, keeps
 * the info by the host object the response will come with, and reports the response, or a fault where
 * the call threw or the transport told of an error, against it.
 */
public abstract class OsbHandlerBase extends BaseInvocationHandler implements OsbCommonInfo {

    /** Requests waiting for their response, by the host object it comes with. */
    private final Map<Object, OsbInvocationInfo> requests = new ConcurrentHashMap<Object, OsbInvocationInfo>();

    private final OsbEndpointGenre endpointGenre;
    private final OsbServiceGenre serviceGenre;
    private final String detectionMode;
    private final boolean inbound;

    /**
     * @param inbound whether the service is the message context's inbound (the proxy) or outbound one
     */
    protected OsbHandlerBase(OsbEndpointGenre endpointGenre, OsbServiceGenre serviceGenre, String detectionMode,
                             boolean inbound) {
        init(EndpointGenre.getOrCreateInstance("urn:com.raldevik.servicegenres:" + endpointGenre, endpointGenre.name(),
                "OSB"), ServiceGenre.getOrCreateInstance("urn:com.raldevik.servicegenres:" + serviceGenre,
                serviceGenre.name()));
        this.endpointGenre = endpointGenre;
        this.serviceGenre = serviceGenre;
        this.detectionMode = detectionMode;
        this.inbound = inbound;
    }

    /** The address the service is reported at: by default its transport URI. */
    protected String getLocation(OsbInvocationInfo info, Service service) {
        return service.getTransportEndPoint().getConfiguration().getURI();
    }

    protected boolean isRouter() {
        return false;
    }

    /** The request the info holds: the service of the message context, with its operation, body and message id. */
    protected OsbServiceInvocation createInvocation(OsbInvocationInfo info) throws Exception {
        MessageContext messageContext = getMessageContext(info);
        Service service = ServiceCache.getInstance().get(
                (inbound ? messageContext.getInbound() : messageContext.getOutbound()).getServiceRef());
        return new OsbServiceInvocation(service, endpointGenre, serviceGenre, getLocation(info, service),
                detectionMode, isRouter(), messageContext, (String) getVariable(info, "operation"),
                getRequestBody(info), (String) getVariable(info, "messageID"),
                (TransportSendListener) info.get(PROP_TRANSPORT_SEND_LISTENER), null);
    }

    /** The host object a request's response comes with: the message context. */
    protected Object getKey(InvocationInfo info) {
        return info.get(PROP_MESSAGE_CONTEXT);
    }

    /** The XML text of the request the info holds: the message context's body. */
    protected String getRequestBody(InvocationInfo request) throws Exception {
        return (String) getVariable(request, "body");
    }

    /** The XML text of the response the info holds: the message context's body. */
    protected String getResponseBody(InvocationInfo response) throws Exception {
        return (String) getVariable(response, "body");
    }

    protected static MessageContext getMessageContext(InvocationInfo info) {
        return (MessageContext) info.get(PROP_MESSAGE_CONTEXT);
    }

    protected static Object getVariable(InvocationInfo info, String name) throws PipelineException {
        return getMessageContext(info).getVariableValue(name);
    }

    public void handleRequest(InvocationInfo invocation) {
        OsbInvocationInfo info = (OsbInvocationInfo) invocation;
        try {
            info.setRequestInvocation(createInvocation(info));
        } catch (Exception e) {
            logThrowable(e);
            return;
        }
        info.operationName = info.getOperationName();
        info.serviceName = info.getServiceQname().getLocalPart();
        info.serviceNamespace = info.getServiceQname().getNamespaceURI();
        info.operationNamespace = info.serviceNamespace;
        handleRequestCommon(info);
        if (info.get(MESSAGE_PROCESSOR_PROPERTY) != null) {
            requests.put(getKey(info), info);
        }
        requestHandled(info);
    }

    /** Called after a request was handled. */
    protected void requestHandled(OsbInvocationInfo info) {
    }

    public void handleResponse(InvocationInfo response, Object result) {
        OsbInvocationInfo request = requests.remove(getKey(response));
        if (request == null) {
            return;
        }
        Throwable thrown = (Throwable) response.get(PROP_THROWABLE);
        String errorCode = (String) response.get(PROP_ERROR_CODE);
        if (thrown != null || errorCode != null) {
            request.put(PROP_ERROR_CODE, thrown != null ? thrown.getClass().getName() : errorCode);
            request.put(PROP_ERROR_MESSAGE, thrown != null ? thrown.getMessage() : response.get(PROP_ERROR_MESSAGE));
            handleFaultCommon(request, thrown);
            return;
        }
        try {
            handleResponseCommon(request, getResponseBody(response));
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    protected IRequestMessage createRequestMessage(InvocationInfo invocation, PreprocessorContext requestPreContext)
            throws Throwable {
        OsbInvocationInfo info = (OsbInvocationInfo) invocation;
        MessageServiceBase service = (MessageServiceBase) info.getService();
        return new BpelRequestMessage(epGenre, info, service.getAgentConfiguration(), getCDI(info),
                getDetectionMode(info), info.getServiceLocation(), HostPort.getLocalIPAddress(),
                info.getTransportProtocol(), info.getApplicationProtocol(info), info.isOneway(),
                ((OsbServiceInvocation) info.getRequestInvocation()).getBody());
    }

    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
        return new BpelResponseMessage(epGenre, (String) result, collectsMessages(info));
    }

    protected IResponseMessage createFaultMessage(InvocationInfo info, Object fault) throws Throwable {
        return new BpelResponseMessage(epGenre, (String) info.get(PROP_ERROR_CODE),
                String.valueOf(info.get(PROP_ERROR_MESSAGE)), (Throwable) fault, collectsMessages(info));
    }

    private static boolean collectsMessages(InvocationInfo info) {
        return ((IMessageProcessor) info.get(MESSAGE_PROCESSOR_PROPERTY)).shouldCollectMessages();
    }

    /** Sends a WSDL of the request's one operation at the service's address. */
    protected void doDiscovery(InvocationInfo info, IRequestMessage request, MessageServiceBase service)
            throws Throwable {
        String name = request.getServiceName();
        OperationSourceWsdlCreator creator = new OperationSourceWsdlCreator();
        DiscoveryHelper.initWsdlCreator(creator, request.getServiceNamespace(), name, request.getRequestPath(),
                name + "PortType", name + "Binding", name + "Port",
                Utils.shallAddSoapAction(epGenre, service.getAgentConfiguration().getExtensionProps()), null, null);
        creator.setProtocol(request.getProtocol());
        creator.setOperationSource((OsbServiceInvocation) ((OsbInvocationInfo) info).getRequestInvocation());
        creator.setOperationMapper(OperationMapperFactory.newOperationMapper("", new HashMap<String, Object>()));
        doDiscovery(info, request, service, getClass(), null, null, null, null, false, null, null, creator, null,
                info.getDiscoveryIdentifier());
    }
}
