package com.raldevik.jaxws.jboss.handlers;

import com.raldevik.nanoagent.context.MTOMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsMessageContext;
import com.raldevik.nanoagent.jaxws.JaxwsStandardHandler;

import javax.xml.ws.handler.MessageContext;

import org.apache.cxf.jaxws.context.WrappedMessageContext;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;

/**
 * The agent's handler on the service side of a CXF endpoint (JBoss). It reads the exchange from
 * the standard JAX-WS message context properties, which CXF fills. A one-way request reaches it
 * twice, in the binding's handler chain and in the one-way action, and is reported once.
 */
public class JBossJaxwsEndpointHandler extends JaxwsStandardHandler implements JBossJaxwsHandler {

    private static final String ONEWAY_SEEN = JBossJaxwsEndpointHandler.class.getName() + ".oneway";

    public boolean handleMessage(MessageContext messageContext) {
        if (createMessageContextWrapper(messageContext).isOneway() && messageContext.put(ONEWAY_SEEN, Boolean.TRUE) != null) {
            return true;
        }
        return super.handleMessage(messageContext);
    }

    protected boolean isCallSideHandler(MessageContext messageContext) {
        return false;
    }

    protected MTOMessageContext createMessageContextWrapper(MessageContext messageContext) {
        return new CxfMessageContext(messageContext, isCallSideHandler(messageContext));
    }

    /** CXF's own message behind the context tells the request URL, the one-way exchange and the encoding. */
    static class CxfMessageContext extends JaxwsMessageContext {

        CxfMessageContext(MessageContext context, boolean client) {
            super(context, client);
        }

        protected String getRequestURL() {
            return (String) context.get(Message.REQUEST_URL);
        }

        public boolean isOneway() {
            if (context instanceof WrappedMessageContext) {
                Exchange exchange = ((WrappedMessageContext) context).getWrappedMessage().getExchange();
                return exchange != null && exchange.isOneWay();
            }
            return false;
        }

        public String getCharset() {
            return (String) context.get(Message.ENCODING);
        }
    }
}
