/*
 * Adapts the JAX-WS SOAPMessageContext that CXF hands the handler into the agent's
 * MTOMessageContext view. The handler reports itself as service side, wraps each context in a
 * CxfMessageContext built with that flag, and builds the WSDL location from the request path. The
 * wrapper copies nothing: each getter reads its value from the wrapped context when called, using
 * standard JAX-WS keys or CXF Message keys, so every answer reflects the context at the moment of
 * the call.
 */
package com.raldevik.jaxws.jboss.handlers;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.jaxws.BaseJaxwsHandler;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.cxf.jaxws.context.WrappedMessageContext;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;

/**
 * The agent's handler on the service side of a CXF endpoint (JBoss). It reads the exchange from
 * the standard JAX-WS message context properties, which CXF fills.
 */
public class JBossJaxwsEndpointHandler extends BaseJaxwsHandler implements JBossJaxwsHandler {

    /**
     * Always false here, and the result becomes the wrapper's client flag, which sends
     * getEndpointAddress down the service-side path of servlet URL, then CXF request URL.
     */
    protected boolean isCallSideHandler(MessageContext messageContext) {
        return false;
    }

    /**
     * The cast requires a SOAP message context; any other MessageContext passed in fails with a
     * ClassCastException before a wrapper exists.
     */
    protected MTOMessageContext createMessageContextWrapper(MessageContext messageContext) {
        return new CxfMessageContext((SOAPMessageContext) messageContext, isCallSideHandler(messageContext));
    }

    /**
     * The WSDL the endpoint publishes, at its address with "?wsdl" appended.
     */
    protected String getWsdlURL(IRequestMessage requestMessage, MessageContext messageContext) {
        // Plain string concatenation: a request path of "/shop/Orders" gives "/shop/Orders?wsdl".
        return requestMessage.getRequestPath() + "?wsdl";
    }

    /**
     * Read-only view over one SOAPMessageContext; the client flag is fixed at construction and is
     * consulted only when the endpoint address is looked up.
     */
    static class CxfMessageContext implements MTOMessageContext {
        private final SOAPMessageContext context;
        private final boolean client;

        CxfMessageContext(SOAPMessageContext context, boolean client) {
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
            // Service side: the servlet request URL wins; CXF's REQUEST_URL is read only when the
            // context holds no servlet request, and the result is null if neither is present.
            String url = getFrontEndAddress();
            return url != null ? url : (String) context.get(Message.REQUEST_URL);
        }

        public String getFrontEndAddress() {
            HttpServletRequest request = getServletRequest();
            // getRequestURL gives scheme, host, port and path but not the query string.
            return request == null ? null : request.getRequestURL().toString();
        }

        public SOAPMessage getSOAPMessage() {
            return context.getMessage();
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
            // A fixed value, whatever transport carried the message.
            return "HTTP";
        }

        public String getApplicationProtocol() {
            return SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        }

        public boolean isOneway() {
            // Only CXF's WrappedMessageContext exposes the underlying Message and its Exchange;
            // any other context type, or a message with no exchange, is reported as a two-way
            // call.
            if (context instanceof WrappedMessageContext) {
                Exchange exchange = ((WrappedMessageContext) context).getWrappedMessage().getExchange();
                return exchange != null && exchange.isOneWay();
            }
            return false;
        }

        public String getContentType() {
            // The content type and the charset come from CXF Message keys rather than JAX-WS ones,
            // and are null when the context holds no such key.
            return (String) context.get(Message.CONTENT_TYPE);
        }

        public String getCharset() {
            return (String) context.get(Message.ENCODING);
        }

        private String localPart(String key) {
            // The WSDL_* properties hold QNames; a missing property gives null, and for
            // QName("urn:shop", "placeOrder") localPart returns "placeOrder" while namespace
            // returns "urn:shop".
            QName name = (QName) context.get(key);
            return name == null ? null : name.getLocalPart();
        }

        private String namespace(String key) {
            QName name = (QName) context.get(key);
            return name == null ? null : name.getNamespaceURI();
        }
    }
}
