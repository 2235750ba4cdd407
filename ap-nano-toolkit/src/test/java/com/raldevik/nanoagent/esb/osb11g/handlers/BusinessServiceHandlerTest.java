package com.raldevik.nanoagent.esb.osb11g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.bea.wli.sb.context.Endpoint;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;
import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportEndPoint;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** Where a business service's call is reported, and which caller its reply on another thread names. */
public class BusinessServiceHandlerTest {

    private final BusinessServiceHandler handler = new BusinessServiceHandler();

    private static OsbInvocationInfo call(String name, String transport, String uri) {
        ServiceRef ref = new ServiceRef("default/" + name);
        ServiceCache.getInstance().put(new Service(ref, new TransportEndPoint(new EndPointConfiguration(transport,
                uri)), false));
        MessageContext message = new MessageContext(null, new Endpoint(ref));
        message.setVariableValue("body", "<order>apple</order>");
        OsbInvocationInfo info = new OsbInvocationInfo();
        info.put(OsbCommonInfo.PROP_MESSAGE_CONTEXT, message);
        return info;
    }

    private static CallerDependencyInfo cdi(String serviceName) {
        return new CallerDependencyInfo(null, "place", "", serviceName, "urn:example", "http://h/" + serviceName,
                "HTTP", "XML", 1L, "m", null, null, null, null, null, null);
    }

    /** A call whose transport looked up its server is reported at its response, with the request it sent. */
    @Test
    public void aCallIsReportedAtTheJvmTheTransportsStubReachedOrElseAtItsUri() throws Exception {
        OsbInvocationInfo info = call("OrderStore", "ejb", "ejb:remote:OrderStore");
        info.put(OsbCommonInfo.PROP_MESSAGE, "<order>apple</order>");
        ((MessageContext) info.get(OsbCommonInfo.PROP_MESSAGE_CONTEXT)).setVariableValue("body", "<confirmation/>");
        info.put(OsbCommonInfo.PROP_JVMID_ADDR, "store.example");
        info.put(OsbCommonInfo.PROP_JVMID_PORT, 7001);
        OsbServiceInvocation reported = handler.createInvocation(info);
        assertEquals("http://store.example:7001/ALSB_BusinessService/OrderStore", reported.getServiceLocation());
        assertEquals("<order>apple</order>", reported.getBody());
        assertEquals("jms://localhost:9090/Billing", handler.createInvocation(call("Billing", "jms",
                "jms://localhost:9090/Billing")).getServiceLocation());
    }

    @Test
    public void theReplyOfACallNamesTheCallNotItsCaller() throws Exception {
        OsbInvocationInfo info = call("Shipping", "jms", "jms://localhost:9090/Shipping");
        info.setRequestInvocation(handler.createInvocation(info));
        // the measurement reads only the request's start time
        IRequestMessage request = (IRequestMessage) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IRequestMessage.class}, (proxy, method, args) -> 1L);
        CallerDependencyInfo shipping = cdi("Shipping");
        handler.createOutboundMeasurement(cdi("Orders"), shipping, request, info);
        assertSame(shipping, ((MessageContext) info.get(OsbCommonInfo.PROP_MESSAGE_CONTEXT))
                .getVariableValue(OsbCommonInfo.BUSINESS_CDI));
    }
}
