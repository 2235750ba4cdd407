package com.raldevik.nanoagent.jaxws.websphere.handlers;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsStandardHandler;
import com.raldevik.nanoagent.jaxws.websphere.bootstrap.JaxWsWasHandler;

import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;

/**
 * The agent's SOAP handler, which the JAXWS probe adds to the handler chain of a WebSphere
 * (Axis2 JAX-WS) binding of a SOAP protocol.
 */
public class JaxWsHandler extends JaxwsStandardHandler implements JaxWsWasHandler, SOAPHandler {

    protected MTOMessageContext createMessageContextWrapper(MessageContext messageContext) {
        return new JaxwsMessageContext(messageContext, isCallSideHandler(messageContext));
    }
}
