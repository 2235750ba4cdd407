package com.raldevik.nanoagent.fabric.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherCommonClientInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNSubscriberCommonServerInfo;

import javax.xml.namespace.QName;

import oracle.fabric.blocks.event.ComponentId;
import oracle.fabric.common.BusinessEvent;

import org.junit.Test;

/** How a business event names its publishing and its delivery, and carries the publisher's caller. */
public class EDNHandlerRulesTest {

    @Test
    public void publishingIsAOneWayCallOfTheEventAtItsAddress() {
        BusinessEvent event = new BusinessEvent(new QName("urn:shop", "OrderPlaced"), null);
        InvocationInfo info = new InvocationInfo("publish", null, null, null, "CLIENT");
        info.put(EDNPublisherCommonClientInfo.ARGS.BusinessEvent, event);
        EDNPublisherJavaClientHandler publisher = new EDNPublisherJavaClientHandler();
        publisher.name(info);
        assertEquals("OrderPlaced", info.serviceName);
        assertEquals("http://namespace.raldevik.com/soa/edn/OrderPlaced", info.serviceNamespace);
        assertTrue(info.isOneWay);
        assertEquals("apedn://edn-server/event/OrderPlaced", publisher.getEndpointAddress(info));

        // the publisher's caller, put into the event, is the subscriber's caller
        publisher.carryCDI(info, "caller");
        InvocationInfo delivery = new InvocationInfo("onEvent", null, null, null, "CLIENT_SERVER");
        delivery.put(EDNSubscriberCommonServerInfo.ARGS.BusinessEvent, event);
        delivery.put(EDNSubscriberCommonServerInfo.ARGS.ComponentId, new ComponentId("default/Shop!1.0", "OrderProcess"));
        delivery.put(EDNSubscriberCommonServerInfo.SOA.ComponentName, "OrderProcess");
        EDNSubscriberMediatorServerHandler subscriber = new EDNSubscriberMediatorServerHandler();
        subscriber.name(delivery);
        assertEquals("OrderProcess", delivery.serviceName);
        assertEquals("onEvent", delivery.operationName);
        assertEquals("caller", subscriber.getCarriedCDI(delivery));
    }
}
