package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The rmi jobs: the client's call through each server's stub, the quote service's entry and its discovery. */
public class RmiJobsIT extends EjbsJobRunner {

    @Test
    public void genericStubCallIsAtItsRemoteReference() throws Exception {
        price("generic", "urn://localhost:\\d+", "http://localhost:8080");
    }

    @Test
    public void jbossAddressesHaveNoPort() throws Exception {
        price("jboss", "urn://localhost", "http://localhost");
    }

    @Test
    public void weblogicStubCallIsAtItsJvmId() throws Exception {
        price("wls", "http://localhost:8080", "http://localhost:8080");
    }

    @Test
    public void springInvokerStubCallIsAtItsRemoteReference() throws Exception {
        price("spring", "urn://localhost:\\d+", "http://localhost:8080");
    }

    @Test
    public void negativeQuantityIsAFaultOfServiceAndClient() throws Exception {
        String out = run(null, null, "rmi", "generic", "price", "apple", "-1");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: negative quantity -1 of apple"));
        assertEquals(out, 3, out.split("<faultstring>negative quantity -1 of apple</faultstring>", -1).length - 1);
    }

    private void price(String server, String clientAddress, String serverAddress) throws Exception {
        String out = run(null, null, "rmi", server, "price", "apple", "3");
        assertTrue(out, out.contains("result: 150"));
        assertTrue(out, out.contains("<wsdlsoap:address location=\"" + serverAddress + "/RMI/example.Quote\"/>"));
        Map<?, ?> client = exchange("client", "QuoteService");
        Map<?, ?> service = exchange("server", "QuoteService");
        assertTrue((String) client.get("ap:requestURL"),
                ((String) client.get("ap:requestURL")).matches(clientAddress + "/RMI/example.Quote"));
        assertEquals(serverAddress + "/RMI/example.Quote", service.get("ap:requestURL"));
        assertEquals("price", service.get("ap:operationName"));
        assertEquals("RmisService", client.get("ap:callerServiceName"));
    }
}
