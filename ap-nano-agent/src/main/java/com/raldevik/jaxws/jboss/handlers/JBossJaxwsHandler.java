package com.raldevik.jaxws.jboss.handlers;

import javax.xml.ws.handler.Handler;

/**
 * The agent's JAX-WS handler as the JBoss actions see it. It sits beside the actions so that the
 * handlers loaded from the agent's lib folder can be used as this type; see
 * JBossJaxwsEndpointHandler and JBossJaxwsCallSideHandler.
 */
public interface JBossJaxwsHandler extends Handler
{
}
