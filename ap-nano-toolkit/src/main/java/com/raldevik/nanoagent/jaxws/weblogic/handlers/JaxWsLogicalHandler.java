package com.raldevik.nanoagent.jaxws.weblogic.handlers;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsXmlMessageContext;

import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

/**
 * The agent's handler on a WebLogic (JAX-WS RI) endpoint or client of the HTTP binding, which
 * takes logical handlers only: it reads the XML payload instead of a SOAP envelope.
 */
public class JaxWsLogicalHandler extends JaxWsHandler implements LogicalHandler {

    protected MTOMessageContext createMessageContextWrapper(MessageContext messageContext) {
        return new JaxwsXmlMessageContext((LogicalMessageContext) messageContext, isCallSideHandler(messageContext));
    }
}
