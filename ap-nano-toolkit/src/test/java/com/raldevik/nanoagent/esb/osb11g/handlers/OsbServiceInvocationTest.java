package com.raldevik.nanoagent.esb.osb11g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceRef;
import com.bea.wli.sb.transports.EndPointConfiguration;
import com.bea.wli.sb.transports.TransportEndPoint;

import javax.xml.namespace.QName;

import org.junit.Test;

/** The request and discovery views an OSB handler gives the invocation info. */
public class OsbServiceInvocationTest {

    private static OsbInvocationInfo info(String fullName, String transport, String operation, String body) {
        Service service = new Service(new ServiceRef(fullName),
                new TransportEndPoint(new EndPointConfiguration(transport, "/" + fullName)), true);
        OsbInvocationInfo info = new OsbInvocationInfo();
        info.setRequestInvocation(new OsbServiceInvocation(service, OsbEndpointGenre.OSB_PROXY,
                OsbServiceGenre.MESSAGE_ROUTER, "http://localhost:8080/" + fullName, "SERVER", false, null, operation,
                body, null, null, null));
        return info;
    }

    @Test
    public void serviceIsTheFullNamesLastSegmentInTheDefaultNamespaceOfItsFolders() {
        assertEquals(new QName("http://namespace.example/alsb/service/acme/orders/", "Orders"),
                info("acme/orders/Orders", "http", "place", "<a/>").getServiceQname());
    }

    @Test
    public void applicationProtocolFollowsTheBodysEnvelope() throws Exception {
        OsbInvocationInfo soap12 = info("p/Soap12", "http", "op",
                "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\"/>");
        OsbInvocationInfo soap = info("p/Soap", "http", "op",
                "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"/>");
        OsbInvocationInfo xml = info("p/Xml", "http", "op", "<order/>");
        assertEquals("SOAP1.2", soap12.getApplicationProtocol(soap12));
        assertEquals("SOAP", soap.getApplicationProtocol(soap));
        assertEquals("XML", xml.getApplicationProtocol(xml));
    }

    @Test
    public void withoutAnOperationJmsMessagesAreOneWayOnTheDefaultOneWayOperation() {
        OsbInvocationInfo jms = info("p/Queue", "jms", null, "<a/>");
        assertTrue(jms.isOneway());
        assertEquals("defaultOneWayOp", jms.getOperationName());
        assertEquals("defaultOp", info("p/Http", "http", null, "<a/>").getOperationName());
    }

    @Test
    public void withoutWsdlTheDiscoveryIsKeyedByTheLocationAndTheOperation() {
        assertEquals("http://localhost:8080/p/Orders" + "place", info("p/Orders", "http", "place", "<a/>")
                .getDiscoveryIdentifier());
    }
}
