package com.raldevik.nanoagent.jaxws;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.context.MTOXmlMessageContext;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

/**
 * The agent's handler in a JAX-WS runtime's handler chain, on the standard message context
 * properties: the call side is where the proxy's endpoint address is set, the WSDL is the one the
 * endpoint publishes, and an XML endpoint without a WSDL is described by JaxwsXmlMessageWsdlInterface.
 */
public abstract class JaxwsStandardHandler extends BaseJaxwsHandler {

    /** Only a client's request context carries the address it calls. */
    protected boolean isCallSideHandler(MessageContext messageContext) {
        return messageContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY) != null;
    }

    /** The WSDL the endpoint publishes, at its address with "?wsdl" appended. */
    protected String getWsdlURL(IRequestMessage requestMessage, MessageContext messageContext) {
        return requestMessage.getRequestPath() + "?wsdl";
    }

    /**
     * The HTTP binding, whose handlers are logical ones, has no fault message: an error status of
     * the response makes it a fault with that status.
     */
    @Override
    protected boolean processResponse(MessageContext messageContext, boolean isFault) {
        Integer status = (Integer) messageContext.get(MessageContext.HTTP_RESPONSE_CODE);
        if (!(messageContext instanceof LogicalMessageContext) || status == null || status < 400) {
            return super.processResponse(messageContext, isFault);
        }
        return processResponse(messageContext, status, true);
    }

    @Override
    protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service)
            throws Throwable {
        if (!(info.get(MESSAGE_CONTEXT_WRAPPER) instanceof MTOXmlMessageContext)) {
            super.doDiscovery(info, requestMessage, service);
            return;
        }
        info.setWsdlInterface(JaxwsXmlMessageWsdlInterface.class);
        doDiscovery(info, requestMessage, service, JaxwsXmlMessageWsdlInterface.class, null, null, null, null, true,
                null, null, null, null, null);
    }
}
