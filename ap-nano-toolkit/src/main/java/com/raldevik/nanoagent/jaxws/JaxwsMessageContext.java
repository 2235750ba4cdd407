package com.raldevik.nanoagent.jaxws;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

/**
 * The exchange as a JAX-WS handler sees it, read from the standard message context properties that
 * every JAX-WS runtime fills. Runtimes with their own message or request objects override the
 * SOAP message, the one-way test or the address the request came in on.
 */
public class JaxwsMessageContext implements MTOMessageContext {
    /** The JDK HTTP server's exchange, under the JAX-WS RI's property name. */
    public static final String HTTP_EXCHANGE = "com.sun.xml.ws.http.exchange";

    protected final MessageContext context;
    private final boolean client;

    public JaxwsMessageContext(MessageContext context, boolean client) {
        this.context = context;
        this.client = client;
    }

    /**
     * The address called: on the call side the proxy's endpoint address, on the service side the
     * URL the request came in on.
     */
    public String getEndpointAddress() {
        if (client) {
            return (String) context.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
        }
        String url = getFrontEndAddress();
        return url != null ? url : getRequestURL();
    }

    /**
     * The request URL where no servlet request is at hand: the one of the JDK HTTP server's
     * exchange.
     */
    protected String getRequestURL() {
        Object exchange = context.get(HTTP_EXCHANGE);
        if (!(exchange instanceof HttpExchange)) {
            return null;
        }
        HttpExchange http = (HttpExchange) exchange;
        String scheme = http instanceof HttpsExchange ? "https" : "http";
        return scheme + "://" + http.getRequestHeaders().getFirst("Host") + http.getRequestURI().getPath();
    }

    public String getFrontEndAddress() {
        HttpServletRequest request = getServletRequest();
        return request == null ? null : request.getRequestURL().toString();
    }

    public SOAPMessage getSOAPMessage() {
        return ((SOAPMessageContext) context).getMessage();
    }

    public String getOperationNamespace() {
        return namespace(MessageContext.WSDL_OPERATION);
    }

    public String getOperationName() {
        return localPart(MessageContext.WSDL_OPERATION);
    }

    public String getServiceNamespace() {
        return namespace(MessageContext.WSDL_SERVICE);
    }

    public String getServiceName() {
        return localPart(MessageContext.WSDL_SERVICE);
    }

    public String getEndpointName() {
        return localPart(MessageContext.WSDL_PORT);
    }

    public String getInterfaceName() {
        return localPart(MessageContext.WSDL_INTERFACE);
    }

    public String getInterfaceNamespace() {
        return namespace(MessageContext.WSDL_INTERFACE);
    }

    public HttpServletRequest getServletRequest() {
        return (HttpServletRequest) context.get(MessageContext.SERVLET_REQUEST);
    }

    public String getSOAPAction() {
        return (String) context.get(BindingProvider.SOAPACTION_URI_PROPERTY);
    }

    public String getProtocol() {
        return "HTTP";
    }

    public String getApplicationProtocol() {
        return SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
    }

    /** The standard properties do not tell a one-way operation. */
    public boolean isOneway() {
        return false;
    }

    public String getContentType() {
        return (String) context.get("Content-Type");
    }

    public String getCharset() {
        return null;
    }

    protected String localPart(String key) {
        QName name = (QName) context.get(key);
        return name == null ? null : name.getLocalPart();
    }

    protected String namespace(String key) {
        QName name = (QName) context.get(key);
        return name == null ? null : name.getNamespaceURI();
    }
}
