package com.raldevik.nanoagent.jaxrpc;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.context.SimpleMessageContext;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.util.Iterator;

import javax.wsdl.OperationType;
import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.description.OperationDesc;

/**
 * The agent's JAX-RPC handler on the service side of a server's JAX-RPC dispatch. In its handler
 * chain it reports the request; a one-way request gets no response, so the server's dispatch
 * action hands it the context afterwards (under "MessageContext") to release the caller the
 * request set.
 */
public abstract class PostProcessHandler extends BaseJaxRpcHandler {

    /** After the dispatch: the pending one-way clean-up, or the response. */
    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        processResponse((MessageContext) info.get("MessageContext"), false);
    }

    protected boolean isOutboundHandler() {
        return false;
    }

    protected String getWsdlURL(IRequestMessage request, MessageContext messageContext) {
        return request.getRequestPath() + "?WSDL";
    }

    protected MTOMessageContext createMessageContextWrapper(MessageContext context) {
        return new JaxRpcMessageContext((SOAPMessageContext) context);
    }

    /**
     * The exchange read from the JAX-RPC context: the endpoint address property, the SOAP message,
     * the operation as the body's first element, the service as the address's last path segment.
     */
    static class JaxRpcMessageContext extends SimpleMessageContext {
        private final SOAPMessage message;

        JaxRpcMessageContext(SOAPMessageContext context) {
            message = context.getMessage();
            String address = (String) context.getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY);
            setEndpointAddress(address);
            if (address != null) {
                setServiceName(address.substring(address.lastIndexOf('/') + 1));
            }
            setTransportProtocol("HTTP");
            setApplicationProtocol(SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME);
            setOneway(isOneWay(context));
            try {
                Iterator children = message.getSOAPBody().getChildElements();
                while (children.hasNext()) {
                    Object child = children.next();
                    if (child instanceof SOAPElement) {
                        setOperationName(((SOAPElement) child).getElementName().getLocalName());
                        setOperationNamespace(((SOAPElement) child).getElementName().getURI());
                        setServiceNamespace(getOperationNamespace());
                        break;
                    }
                }
            } catch (SOAPException e) {
                throw new IllegalStateException("no SOAP body in the request", e);
            }
        }

        public SOAPMessage getSOAPMessage() {
            return message;
        }

        /** Axis, the JAX-RPC runtime of the application servers, tells it by the operation's exchange pattern. */
        private static boolean isOneWay(MessageContext context) {
            try {
                if (!(context instanceof org.apache.axis.MessageContext)) {
                    return false;
                }
            } catch (NoClassDefFoundError noAxis) {
                return false;
            }
            OperationDesc operation = ((org.apache.axis.MessageContext) context).getOperation();
            return operation != null && OperationType.ONE_WAY.equals(operation.getMep());
        }
    }
}
