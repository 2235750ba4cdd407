package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The web-service jobs started with example/run: the entries of the service's server and client sides. */
public class JaxWsJobsIT extends JobRunner {

    private static final String SERVICE = "Key :: ap:serviceName Value :: ShopService";
    private static final String SERVER = "Key :: ap:detectionMode Value :: server";
    private static final String CLIENT = "Key :: ap:detectionMode Value :: client";

    @Test
    public void cxfJobReportsServerAndClientExchangesOfPrice() throws Exception {
        String out = run(null, null, "jaxws-cxf", "apple", "3");
        assertServerAndClient(out);
        assertTrue(out, out.contains("Key :: ap:requestURL Value :: local://shop"));
        assertTrue(out, out.contains("Key :: ap:callerServiceName Value :: JaxWsService"));
        assertTrue(out, out.contains("<item>apple</item><count>3</count>"));
    }

    @Test
    public void cxfJobReportsTheServicesFaultOnBothSides() throws Exception {
        String out = run(null, null, "jaxws-cxf", "apple", "-1");
        assertTrue(out, out.contains("exception: javax.xml.ws.soap.SOAPFaultException: negative count -1 of apple"));
        assertTrue(out, out.split("<faultcode>soap:Server</faultcode><faultstring>negative count -1 of apple").length > 2);
    }

    @Test
    public void cxfOneWayOrderIsAOneWayEntryOfClientAndServer() throws Exception {
        String out = run(null, null, "jaxws-cxf", "apple", "3", "oneway");
        assertTrue(out, out.contains("order taken: 3 apple for 150"));
        assertTrue(out, out.contains("Key :: ap:operationName Value :: order"));
        int server = 0;
        int client = 0;
        for (String entry : out.split("Entry type = ")) {
            server += entry.startsWith("ONEWAY") && entry.contains(SERVER) ? 1 : 0;
            client += entry.startsWith("ONEWAY") && entry.contains(CLIENT) ? 1 : 0;
        }
        // the server's handler sees the request in the binding's chain and in the one-way action: one entry
        assertEquals(out, "1 1", server + " " + client);
    }

    @Test
    public void wlsJobReportsBothSidesAndDiscoversThePublishedWsdl() throws Exception {
        String out = run(null, null, "jaxws-wls", "apple", "3");
        assertServerAndClient(out);
        assertTrue(out, out.contains("<return>150</return>"));
        assertTrue(out, out.contains("Key :: ap:probeType Value :: JAXWS"));
        assertTrue(out, out.contains("<soap:address location=\"http://localhost:"));
    }

    @Test
    public void wlsXmlCallOnTheHttpBindingIsReportedByTheLogicalHandlers() throws Exception {
        String out = run(null, null, "jaxws-wls", "apple", "3", "xml");
        assertServerAndClient(out);
        assertTrue(out, out.split("ap:operationName: post").length > 2);
        assertTrue(out, out.contains("<ap:postResponse xmlns:ap=\"http://namespace.raldevik.com/amf\"><priceResponse"));
    }

    @Test
    public void wasJobReportsTheExchangesOfBothHandlerChains() throws Exception {
        String out = run(null, null, "jaxws-was", "apple", "3");
        assertServerAndClient(out);
        assertTrue(out, out.contains("Key :: ap:requestURL Value :: http://localhost:8080/shop/ShopService"));
        assertTrue(out, out.contains("<ns:priceResponse xmlns:ns=\"urn:shop\"><return>150</return>"));
    }

    @Test
    public void wasJobReportsTheFaultOfTheService() throws Exception {
        String out = run(null, null, "jaxws-was", "apple", "-1");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: negative count -1 of apple"));
        assertTrue(out, out.contains("<faultcode>SOAP-ENV:Server</faultcode><faultstring>negative count -1 of apple"));
    }

    @Test
    public void wasXmlCallWhoseServiceFailsIsAFaultWithItsStatusOnBothSides() throws Exception {
        String out = run(null, null, "jaxws-was", "apple", "-1", "xml");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: negative count -1 of apple"));
        assertTrue(out, out.split("ap:responseStatus: 500").length > 2);
        assertTrue(out, out.split("<fault xmlns=\"urn:shop\">negative count -1 of apple</fault>").length > 2);
    }

    @Test
    public void jaxrpcPostOnWebLogicReleasesTheOneWayCaller() throws Exception {
        assertOneWayReleased(run(null, null, "jaxrpc-post", "wls"));
    }

    @Test
    public void jaxrpcPostOnJBossReleasesTheOneWayCaller() throws Exception {
        assertOneWayReleased(run(null, null, "jaxrpc-post", "jboss"));
    }

    @Test
    public void jaxrpcPostThatThrowsReleasesTheOneWayCallerAndEnds() throws Exception {
        String out = run(null, null, "jaxrpc-post", "wls", "kiwi", "-1");
        assertOneWayReleased(out);
        assertTrue(out, out.contains("one-way price of ShopService failed: java.lang.IllegalArgumentException: negative count"));
    }

    private static void assertServerAndClient(String out) {
        assertTrue(out, out.contains("result: 150"));
        assertTrue(out, out.contains(SERVICE) && out.contains(SERVER) && out.contains(CLIENT));
    }

    private static void assertOneWayReleased(String out) {
        assertTrue(out, out.contains("Entry type = ONEWAY"));
        assertTrue(out, out.contains(SERVICE) && out.contains("Key :: ap:operationName Value :: price"));
        assertTrue(out, out.contains("after the dispatch, CALLER_SET: null"));
        assertFalse(out, out.contains("Entry type = EXCHANGE"));
    }
}
