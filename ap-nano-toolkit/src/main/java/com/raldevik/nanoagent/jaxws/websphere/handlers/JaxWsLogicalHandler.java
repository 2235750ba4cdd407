package com.raldevik.nanoagent.jaxws.websphere.handlers;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsStandardHandler;
import com.raldevik.nanoagent.jaxws.JaxwsXmlMessageContext;
import com.raldevik.nanoagent.jaxws.websphere.bootstrap.JaxWsWasHandler;

import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

/**
 * The agent's logical handler, which the JAXWS probe adds to the handler chain of a WebSphere
 * (Axis2 JAX-WS) binding of the REST protocol: it reads the XML payload.
 */
public class JaxWsLogicalHandler extends JaxwsStandardHandler implements JaxWsWasHandler, LogicalHandler {

    protected MTOMessageContext createMessageContextWrapper(MessageContext messageContext) {
        return new JaxwsXmlMessageContext((LogicalMessageContext) messageContext, isCallSideHandler(messageContext));
    }
}
