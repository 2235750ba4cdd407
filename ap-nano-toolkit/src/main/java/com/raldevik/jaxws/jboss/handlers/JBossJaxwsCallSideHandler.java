package com.raldevik.jaxws.jboss.handlers;

import javax.xml.ws.handler.MessageContext;

/**
 * The agent's handler on a CXF client proxy (JBoss): the call side of an exchange.
 */
public class JBossJaxwsCallSideHandler extends JBossJaxwsEndpointHandler {

    protected boolean isCallSideHandler(MessageContext messageContext) {
        return true;
    }
}
