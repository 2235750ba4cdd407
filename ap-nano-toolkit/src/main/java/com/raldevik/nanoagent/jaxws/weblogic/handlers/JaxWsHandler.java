package com.raldevik.nanoagent.jaxws.weblogic.handlers;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsStandardHandler;
import com.raldevik.nanoagent.jaxws.weblogic.bootstrap.WLSMessageHandler;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import com.sun.xml.ws.api.handler.MessageHandlerContext;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.model.wsdl.WSDLPort;

/**
 * The agent's message handler, which the JAXWS probe adds to the binding of a WebLogic (JAX-WS RI)
 * endpoint or client while its tubes are assembled. The runtime runs message handlers last, on
 * its own message, which this handler reads as a SOAP message copy.
 */
public class JaxWsHandler extends JaxwsStandardHandler implements WLSMessageHandler {

    /** The client's service, set when the handler is added to a client's binding. */
    private QName serviceName;

    public QName getServiceName() {
        return serviceName;
    }

    public void setServiceName(QName serviceName) {
        this.serviceName = serviceName;
    }

    protected MTOMessageContext createMessageContextWrapper(MessageContext messageContext) {
        return new RiMessageContext((MessageHandlerContext) messageContext, isCallSideHandler(messageContext));
    }

    static class RiMessageContext extends JaxwsMessageContext {

        RiMessageContext(MessageHandlerContext context, boolean client) {
            super(context, client);
        }

        /** A copy, so that the runtime can still read its message. */
        public SOAPMessage getSOAPMessage() {
            try {
                return ((MessageHandlerContext) context).getMessage().copy().readAsSOAPMessage();
            } catch (SOAPException e) {
                throw new WebServiceException(e);
            }
        }

        /** One-way by the port's WSDL operation; without a WSDL port nothing tells. */
        public boolean isOneway() {
            Message message = ((MessageHandlerContext) context).getMessage();
            WSDLPort port = ((MessageHandlerContext) context).getPort();
            return message != null && port != null && message.isOneWay(port);
        }
    }
}
