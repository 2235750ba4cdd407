package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.RequestInvocationInterface;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.ServiceDiscoveryInterface;
import com.raldevik.nanoagent.sdk.wsdl.WsdlOperationSource;
import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.context.Message;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.namespace.QName;

/**
 * One request to a service of the bus, as a handler found it: the service, the address the handler
 * reports it at, and the message (operation, XML body, message id) with the host objects it came with.
 * Serves the request and discovery views of the invocation info and, for the generated WSDL, its one
 * operation. The service's own WSDL is not read: discovery sends a one-operation WSDL.
 */
public class OsbServiceInvocation
        implements RequestInvocationInterface, ServiceDiscoveryInterface, WsdlOperationSource, OsbCommonInfo {

    private static final String SOAP_11_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_12_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";

    private final Service service;
    private final OsbEndpointGenre endpointGenre;
    private final OsbServiceGenre serviceGenre;
    private final String location;
    private final String detectionMode;
    private final boolean router;
    private final MessageContext messageContext;
    private final String operation;
    private final String body;
    private final String messageId;
    private final TransportSendListener listener;
    private final RequestMetaData metadata;

    /**
     * @param messageContext the bus's message context, whose variables carry the context keys, or null
     * @param operation      the operation called, or null for the service's default operation
     */
    public OsbServiceInvocation(Service service, OsbEndpointGenre endpointGenre, OsbServiceGenre serviceGenre,
                                String location, String detectionMode, boolean router,
                                MessageContext messageContext, String operation, String body, String messageId,
                                TransportSendListener listener, RequestMetaData metadata) {
        this.service = service;
        this.endpointGenre = endpointGenre;
        this.serviceGenre = serviceGenre;
        this.location = location;
        this.detectionMode = detectionMode;
        this.router = router;
        this.messageContext = messageContext;
        this.operation = operation;
        this.body = body;
        this.messageId = messageId;
        this.listener = listener;
        this.metadata = metadata;
    }

    /** The XML text of the request. */
    public String getBody() {
        return body;
    }

    private Object variable(String name) throws Exception {
        return messageContext == null ? null : messageContext.getVariableValue(name);
    }

    private String getProviderId() {
        return OsbCommonUtils.getTransportProviderId(service);
    }

    private UnsupportedOperationException notServed(String what) {
        return new UnsupportedOperationException(what + " of " + getFullName() + " is not known to the handlers");
    }

    // ---- the request

    public Service getRequestService() {
        return service;
    }

    public TransportSendListener getTransportSendListener() {
        return listener;
    }

    public String getMessageId() {
        return messageId;
    }

    /** The caller's key that came with the message from an observed sender, if any. */
    public String getContextKey() throws Exception {
        return (String) variable(CONTEXT_HEADER);
    }

    public String getRequestLocalContextKey() throws Exception {
        return (String) variable(LOCAL_CONTEXT_HEADER);
    }

    public Object getCallerInfo() throws Exception {
        return variable(BUSINESS_CDI);
    }

    public void setCallerInfo(Object to) throws Exception {
        messageContext.setVariableValue(BUSINESS_CDI, to);
    }

    public RequestMetaData getRequestMetaData() {
        return metadata;
    }

    /** SOAP 1.2 or SOAP by the body's envelope, else XML. */
    public String getApplicationProtocol(RequestInvocationInterface invocation) throws Exception {
        if (invocation.getDiscovery().isSoap12()) {
            return SOAP_12_PROTOCOL;
        }
        return body != null && body.contains(SOAP_11_ENVELOPE) ? SOAP_PROTOCOL : XML;
    }

    public String getTransportProtocol() {
        return getProviderId().toUpperCase();
    }

    /** The interaction a router started for this message, if any. */
    public String getInteractionId() throws Exception {
        return (String) variable(ROUTER_IID_HEADER);
    }

    public String getClientInteractionId() throws Exception {
        String caller = getContextKey();
        return caller == null ? null : CallerDependencyInfo.rehydrate(caller, null).getInteractionId();
    }

    public String getOperationName() {
        return operation != null ? operation : isOneway() ? DEFAULT_ONEWAY_OPERATION : DEFAULT_OPERATION;
    }

    /** Messages over JMS get no response. */
    public boolean isOneway() {
        return "jms".equals(getProviderId());
    }

    public BindingInfo getRequestBindingInfo() {
        throw notServed("The binding");
    }

    public InputStream getRequestInputStream() throws Exception {
        return new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes(getRequestEncoding()));
    }

    public String getRequestEncoding() {
        return UTF_8;
    }

    public Message getRequestAlsbMsg() {
        throw notServed("The bus message");
    }

    public String getDetectionMode() {
        return detectionMode;
    }

    public boolean isRequestEmptyMessage() {
        return body == null || body.length() == 0;
    }

    public boolean isRequestMessageMonitored() {
        throw notServed("Message monitoring");
    }

    public void propagateContextKey() {
        throw notServed("Context propagation");
    }

    public BindingInfo.Type getBindingType() {
        throw notServed("The binding type");
    }

    public ServiceDiscoveryInterface getDiscovery() {
        return this;
    }

    // ---- the service, for discovery

    public String getServiceLocation() {
        return location;
    }

    /** Named by the last segment of the full name, in the default namespace followed by the folders. */
    public QName getServiceQname() {
        String fullName = getFullName();
        int slash = fullName.lastIndexOf('/');
        return new QName(DEFAULT_NAMESPACE + fullName.substring(0, slash + 1), fullName.substring(slash + 1));
    }

    public OsbServiceGenre getServiceGenre() {
        return serviceGenre;
    }

    public OsbEndpointGenre getEndpointGenre() {
        return endpointGenre;
    }

    public String getFullName() {
        return service.getRef().getFullName();
    }

    public String getTransportURI() {
        return service.getTransportEndPoint().getConfiguration().getURI();
    }

    public boolean isSoap12() {
        return body != null && body.contains(SOAP_12_ENVELOPE);
    }

    public String getPortName(com.raldevik.util.wsdl.Service wsdlService) {
        throw notServed("The WSDL port");
    }

    public Service getDiscoveryService() {
        return service;
    }

    /** The URI, or null where it is none. */
    public String validateUri(String uri) {
        try {
            new URI(uri);
            return uri;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public String getEndpointUri() {
        return validateUri(location);
    }

    public boolean isRouter() {
        return router;
    }

    public boolean needsRouter() {
        return OsbCommonUtils.needsRouter(service);
    }

    public String getWsdlLocation() {
        throw notServed("The WSDL");
    }

    public String getWsdlUrl() {
        throw notServed("The WSDL");
    }

    public String getWsdlName() {
        throw notServed("The WSDL");
    }

    public boolean hasWsdl() {
        return false;
    }

    public boolean readWsdl() {
        return false;
    }

    public boolean isHttps() {
        return location.startsWith("https:");
    }

    public String getNewBindingName(String protoBindingName) {
        throw notServed("The WSDL binding");
    }

    public boolean switchWsdlScheme() {
        throw notServed("The WSDL");
    }

    // ---- the operation of the generated WSDL

    public String getOperationNamespace() {
        return getServiceQname().getNamespaceURI();
    }
}
