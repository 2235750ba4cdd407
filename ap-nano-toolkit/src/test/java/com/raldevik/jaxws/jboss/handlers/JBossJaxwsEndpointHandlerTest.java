package com.raldevik.jaxws.jboss.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cxf.jaxws.context.WrappedMessageContext;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.junit.Test;

/** One-way detection on CXF: the exchange of the message behind the handler's context tells a ONEWAY entry. */
public class JBossJaxwsEndpointHandlerTest {

    private static boolean oneway(boolean oneway) {
        Exchange exchange = new ExchangeImpl();
        exchange.setOneWay(oneway);
        Message message = new MessageImpl();
        message.setExchange(exchange);
        return new JBossJaxwsEndpointHandler.CxfMessageContext(new WrappedMessageContext(message), false).isOneway();
    }

    @Test
    public void oneWayIsTheCxfExchangesOneWayFlag() {
        assertTrue(oneway(true));
        assertFalse(oneway(false));
    }
}
